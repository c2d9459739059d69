/*
 * Exposes a public property reference to the name of IssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.customfields.IssueCustomField

val NameProperty = IssueCustomField::name
