package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Issue

/**
 * Gives the custom fields of an issue.
 */
interface IssueFieldsPlugin {
    /**
     * The fields of the issue's project that the issue shows to the current user.
     */
    fun getFields(issue: Issue): List<IssueCustomField>
}
