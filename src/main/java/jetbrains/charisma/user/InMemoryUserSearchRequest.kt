/*
 * Implements a user search request that keeps nothing persistent. The owner is always the guest
 * user, the detail level lives only in this object, saved queries are always empty, and both save
 * overloads throw UnsupportedOperationException.
 */
package jetbrains.charisma.user

import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery

class InMemoryUserSearchRequest : UserSearchRequest() {
    /**
     * Marked volatile so that a detail level set on one thread is seen by readers on other
     * threads. It starts at PROPERTIES and may be set to null.
     */
    @Volatile
    private var detailedLevel: XdDetailLevel? = XdDetailLevel.PROPERTIES

    override val owner: XdUser
        get() = userService.guest

    override var detailLevel: XdDetailLevel?
        get() = detailedLevel
        set(detailLevel) {
            this.detailedLevel = detailLevel
        }

    override val savedQueries: XdQuery<XdSavedQuery>
        get() = XdSavedQuery.emptyQuery()

    override fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery {
        throw UnsupportedOperationException("Immutable user profile doesn't support persistent saved searches")
    }

    override fun save(name: String, query: String?): XdSavedQuery {
        throw UnsupportedOperationException("Immutable user profile doesn't support persistent saved searches")
    }
}
