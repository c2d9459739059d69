/*
 * Holds a private property reference to the projectCustomField member of SimpleIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField

private val SimpleProjectCustomFieldProperty = SimpleIssueCustomField::projectCustomField
