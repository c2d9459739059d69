package jetbrains.youtrack.core.persistent.issue

/**
 * Sets the custom field values of an issue that the issue's project asks for.
 */
interface IssueCustomFieldsPlugin {
    /** Gives a new issue the default values of its project's fields. */
    fun setDefaultFiledValues(issue: XdIssue)

    /** Fits the field values of an issue moved to another project to the fields of that project. */
    fun clearFieldsOnMovedIssue(issue: XdIssue)
}
