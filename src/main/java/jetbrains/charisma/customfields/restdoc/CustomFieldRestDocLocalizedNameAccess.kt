/*
 * Access check for localizedName that returns true on every call, unconditionally.
 */
package jetbrains.charisma.customfields.restdoc

internal val CustomFieldRestDocLocalizedNameAccess: () -> Boolean = { true }
