/*
 * Lists the tags, saved searches and projects a user can reach, defaulting to the logged-in user.
 * For tags and searches, the user's own items are taken without sharing or visibility checks.
 * Items belonging to others must be shared and pass filterVisible against the per-request security
 * cache. Projects come from the security service with basic project read permission.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.filterShared
import jetbrains.youtrack.persistent.filterVisible
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
open class IssueFolderSecurityService {

    fun getAccessibleTags(user: XdUser = xdLoggedInUser): Sequence<XdIssueTag> {
        val permittedTags = XdIssueTag
                .filter { it.owner ne user }
                .filterShared()
                .filterVisible(user, perRequestSecurityCache)

        // Own tags come first. Because the two queries split on owner, no tag appears in both
        // parts.
        return XdIssueTag.filter { it.owner eq user }.asSequence() + permittedTags
    }

    fun getAccessibleSearches(user: XdUser = xdLoggedInUser): Sequence<XdSavedQuery> {
        // With no search request, nothing counts as the user's own, so every saved query must be
        // shared and visible.
        val userProfileOrNull = user.searchRequest
        return if (userProfileOrNull == null) {
            XdSavedQuery.all()
                    .filterShared()
                    .filterVisible(user, perRequestSecurityCache)
        } else {
            val notOwn = XdSavedQuery.query(XdSavedQuery::searchRequest ne userProfileOrNull)
                    .filterShared()
                    .filterVisible(user, perRequestSecurityCache)
            // Own saved queries are kept unless marked hidden, and they come before the shared
            // ones.
            XdSavedQuery.query((XdSavedQuery::searchRequest eq userProfileOrNull) and (XdSavedQuery::hidden ne true)).asSequence() +
                    notOwn
        }
    }

    fun getAccessibleProjects(user: XdUser = xdLoggedInUser): Sequence<XdProject> =
            security.getProjects(user, Permission.READ_PROJECT_BASIC, false).asSequence()
}
