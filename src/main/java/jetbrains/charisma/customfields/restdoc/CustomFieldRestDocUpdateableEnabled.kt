/*
 * Enabled check for the updateable property that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal val CustomFieldRestDocUpdateableEnabled: () -> Boolean = { true }
