/*
 * Picks the provider of a tag's issues for its manual order: the tag's own provider without a
 * sub-query, or one narrowing the tag's issues by it.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.IssueTagWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdIssueTag

/**
 * The order of the issues of a tag.
 */
open class IssueTagIssueOrder(folder: IssueFolder? = null, subQuery: String? = null, unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(folder, subQuery, unresolvedOnly) {

    override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        // The cast throws when the folder is not a tag.
        val tag = entity as XdIssueTag
        return if (subQuery == null) IssueTagOrderedIssuesProvider(tag, unresolvedOnly)
        else IssueTagWithSubQueryOrderedIssuesProvider(subQuery, tag, unresolvedOnly)
    }
}
