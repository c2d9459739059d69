/*
 * Access check for name that returns true on every call, unconditionally.
 */
package jetbrains.charisma.customfields.restdoc

internal val CustomFieldRestDocNameAccess: () -> Boolean = { true }
