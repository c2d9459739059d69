/*
 * Abstract per-user search settings: an owner, a nullable detail level, a query of saved queries,
 * and ways to save a named query.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery

abstract class UserSearchRequest protected constructor() {

    abstract val owner: XdUser

    abstract var detailLevel: XdDetailLevel?

    abstract val savedQueries: XdQuery<XdSavedQuery>

    abstract fun save(name: String, query: String?): XdSavedQuery

    /**
     * Overload of save that also takes a nullable issue folder as context.
     */
    abstract fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery
}
