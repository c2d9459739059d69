/*
 * Exposes a property reference to the value member of DateIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField

internal val DateFieldValueProperty = DateIssueCustomField::value
