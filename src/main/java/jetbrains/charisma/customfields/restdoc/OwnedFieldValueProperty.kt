/*
 * Exposes a public property reference to the value of SingleOwnedIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.SingleOwnedIssueCustomField

val OwnedFieldValueProperty = SingleOwnedIssueCustomField::value
