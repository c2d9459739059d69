/*
 * A condition lambda for the offset that takes no input and returns true on every call.
 */
package jetbrains.charisma.restdoc

internal val timeZoneOffsetCondition: () -> Boolean = { true }
