package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdSavedQuery

/**
 * The saved searches the current user sees: GET lists them, POST creates one, an element is
 * read, updated (as far as the user may) and deleted by id.
 */
@Path("savedQueries")
@RestPublic
open class SavedQueriesResource : XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdSavedQuery, SavedQuery::class.java), defaultSecurityFilter) {
    override fun getElementResource(element: DatabaseEntity): Any = WatchFolderResource(element, this)
}
