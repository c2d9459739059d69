package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.SavedQueryWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdSavedQuery

/**
 * The order of the issues of a saved search.
 */
open class SavedQueryIssueOrder(folder: IssueFolder? = null, subQuery: String? = null, unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(folder, subQuery, unresolvedOnly) {

    /**
     * A null sub-query selects the plain provider; any other value, even empty, selects the
     * sub-query one.
     */
    override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        // Throws when the folder is not a saved search.
        val savedQuery = entity as XdSavedQuery
        return if (subQuery == null) SavedQueryOrderedIssuesProvider(savedQuery, unresolvedOnly)
        else SavedQueryWithSubQueryOrderedIssuesProvider(subQuery, savedQuery, unresolvedOnly)
    }
}
