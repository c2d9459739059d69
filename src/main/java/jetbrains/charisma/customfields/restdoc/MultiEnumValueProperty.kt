/*
 * Holds a private property reference to the value member of MultiEnumIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.MultiEnumIssueCustomField

private val MultiEnumValueProperty = MultiEnumIssueCustomField::value
