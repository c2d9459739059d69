/*
 * A condition lambda that takes no input and returns true on every call.
 */
package jetbrains.charisma.restdoc

internal val jabberEnabledCondition: () -> Boolean = { true }
