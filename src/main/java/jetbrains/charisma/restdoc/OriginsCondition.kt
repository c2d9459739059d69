/*
 * Supplies a parameterless condition that returns true on every call.
 */
package jetbrains.charisma.restdoc

internal val originsCondition: () -> Boolean = { true }
