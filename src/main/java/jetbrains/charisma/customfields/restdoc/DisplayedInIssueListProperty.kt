/*
 * Holds a reference to CustomField's isDisplayedInIssueList property as a value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

val DisplayedInIssueListProperty = CustomField::isDisplayedInIssueList
