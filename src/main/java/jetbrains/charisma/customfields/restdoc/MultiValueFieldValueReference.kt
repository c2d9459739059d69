/*
 * Star-projected property reference to value on any DatabaseMultiValueIssueCustomField, whatever
 * its type argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField

internal val MultiValueFieldValueReference = DatabaseMultiValueIssueCustomField<*>::value
