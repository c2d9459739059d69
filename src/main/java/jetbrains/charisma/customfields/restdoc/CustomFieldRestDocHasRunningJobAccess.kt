/*
 * Access check for hasRunningJob that returns true on every call, unconditionally.
 */
package jetbrains.charisma.customfields.restdoc

internal val CustomFieldRestDocHasRunningJobAccess: () -> Boolean = { true }
