/*
 * Access check for isUpdateable that returns true on every call, unconditionally.
 */
package jetbrains.charisma.customfields.restdoc

internal val CustomFieldRestDocUpdateableAccess: () -> Boolean = { true }
