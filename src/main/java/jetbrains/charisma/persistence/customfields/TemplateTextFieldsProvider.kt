/*
 * Declares a source of an issue's template text fields, each paired with its value.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.TextFieldAndValue
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface TemplateTextFieldsProvider {
    fun getTemplateTextFields(issue: XdIssue): List<TextFieldAndValue>
}
