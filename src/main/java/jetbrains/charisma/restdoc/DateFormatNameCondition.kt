/*
 * Supplies a parameterless condition whose answer is true on every call.
 */
package jetbrains.charisma.restdoc

internal val dateFormatNameCondition: () -> Boolean = { true }
