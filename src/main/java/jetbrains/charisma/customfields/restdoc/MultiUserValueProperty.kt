/*
 * Holds a private property reference to the value member of MultiUserIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.MultiUserIssueCustomField

private val MultiUserValueProperty = MultiUserIssueCustomField::value
