package jetbrains.charisma.service

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.persistent.security.IssueFolderSecurityService
import jetbrains.youtrack.persistent.security.perRequestSecurityCache
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * The tags and saved searches a user sees.
 */
@Service("watchFolderService")
class WatchFolderService {
    @Autowired
    private lateinit var issueFolderSecurityService: IssueFolderSecurityService

    /** The tags of the query the logged-in user sees. */
    fun applyTagPermissions(tags: XdQuery<XdIssueTag>, user: XdUser = xdLoggedInUser): XdQuery<XdIssueTag> {
        return XdIssueTag.query(tags.asSequence().filter { it.isVisible(user, perRequestSecurityCache) }.toList())
    }

    /** The user's own saved searches by name, then the visible searches shared with the user by name. */
    fun orderedQueriesOf(user: XdUser): List<XdSavedQuery> {
        val searchRequest = user.searchRequest
        val (own, shared) = issueFolderSecurityService.getAccessibleSearches(user).partition { searchRequest != null && it.searchRequest == searchRequest }
        return own.sortedBy { it.name.lowercase() } + shared.sortedBy { it.name.lowercase() }
    }

    /** Every tag and saved search the user sees, in no particular order. */
    fun getVisibleFoldersUnsorted(user: XdUser): Sequence<XdWatchFolder> =
            issueFolderSecurityService.getAccessibleTags(user) + issueFolderSecurityService.getAccessibleSearches(user)
}
