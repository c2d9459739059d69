/*
 * Holds a file-private reference to the value property of SingleEnumIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.SingleEnumIssueCustomField

private val EnumFieldValueProperty = SingleEnumIssueCustomField::value
