/*
 * Holds a private property reference to the value member of SimpleIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField

private val SimpleValueProperty = SimpleIssueCustomField::value
