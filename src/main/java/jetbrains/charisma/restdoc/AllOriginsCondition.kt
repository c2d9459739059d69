/*
 * Supplies a condition that returns true on every call, with no inputs consulted.
 */
package jetbrains.charisma.restdoc

internal val allOriginsCondition: () -> Boolean = { true }
