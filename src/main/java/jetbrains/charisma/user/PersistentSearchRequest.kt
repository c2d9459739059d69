package jetbrains.charisma.user

import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery

/**
 * The search settings and saved searches stored for [user] in [searchRequest].
 */
class PersistentSearchRequest(private val user: XdUser, private val searchRequest: XdSearchRequest) : UserSearchRequest() {
    override val owner: XdUser
        get() = user

    override var detailLevel: XdDetailLevel?
        get() = searchRequest.detailLevel
        set(value) {
            searchRequest.detailLevel = value
        }

    override val savedQueries: XdQuery<XdSavedQuery>
        get() = searchRequest.savedQueries

    override fun save(name: String, query: String?): XdSavedQuery {
        val request = searchRequest
        return XdSavedQuery.new {
            this.name = name
            this.query = query
            this.searchRequest = request
        }
    }

    /**
     * A saved search keeps its query alone; the folder it was made in is not stored.
     */
    override fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery = save(name, query)
}
