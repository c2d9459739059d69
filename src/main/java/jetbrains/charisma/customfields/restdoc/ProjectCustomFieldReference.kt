/*
 * Star-projected property reference to projectCustomField on any
 * DatabaseMultiValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField

internal val ProjectCustomFieldReference = DatabaseMultiValueIssueCustomField<*>::projectCustomField
