/*
 * Holds a private property reference to the value member of MultiVersionIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.MultiVersionIssueCustomField

private val MultiVersionValueProperty = MultiVersionIssueCustomField::value
