package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery

/**
 * Only subclasses can create instances; callers obtain one through
 * UserProfileService.getSearchRequest.
 */
abstract class UserSearchRequest protected constructor() {

    abstract fun getOwner(): XdUser

    /**
     * Null means no detail level is set.
     */
    abstract fun getDetailLevel(): XdDetailLevel?

    abstract fun setDetailLevel(detailLevel: XdDetailLevel?)

    abstract fun getSavedQueries(): XdQuery<XdSavedQuery>

    abstract fun save(name: String, query: String?): XdSavedQuery

    abstract fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery
}
