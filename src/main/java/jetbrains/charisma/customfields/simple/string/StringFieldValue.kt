/*
 * A parsed string search value whose stored value and presentation are the same text.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue

class StringFieldValue(value: String, description: String): SimpleIssueFieldValue<String>(value, value, description, 0)
