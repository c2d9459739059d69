/*
 * Holds a private property reference to the value member of MultiOwnedIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.MultiOwnedIssueCustomField

private val MultiOwnedValueProperty = MultiOwnedIssueCustomField::value
