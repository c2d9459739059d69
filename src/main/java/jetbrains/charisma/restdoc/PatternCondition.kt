/*
 * Supplies a condition with no inputs that yields true on each call.
 */
package jetbrains.charisma.restdoc

internal val patternCondition: () -> Boolean = { true }
