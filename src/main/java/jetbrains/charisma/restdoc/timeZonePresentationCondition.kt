/*
 * A condition lambda for the presentation that takes no input and returns true on every call.
 */
package jetbrains.charisma.restdoc

internal val timeZonePresentationCondition: () -> Boolean = { true }
