/*
 * Serves a JSON GET endpoint that returns a page of an issue tree and its entry count. The tree
 * comes either from an issue folder or from a plain query. doGet first resolves a folder, trying
 * the id and then a hidden saved query matching the query text. With a folder it uses
 * IssueTreeLoader; otherwise it uses IssueQueryTreeLoader for the logged-in user.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdSavedQuery

import kotlinx.dnq.util.findById

import org.springframework.stereotype.Service

@Service
@Path("sortedIssues")
@Produces("application/json")
class SortedIssuesResource : Resource<SortedIssuesResponse> {

    @Context
    lateinit var uriInfo: UriInfo

    @GET
    fun doGet(@QueryParam("folderId") folderId: String?,
              @QueryParam("query") query: String?,
              @QueryParam("flatten") flatten: Boolean?,
              @QueryParam("topRoot") topRoot: Int?,
              @QueryParam("skipRoot") skipRoot: Int?,
              @QueryParam("unresolvedOnly") unresolvedOnly: Boolean?): SortedIssuesResponse {
        // When the paging parameters are absent, topRoot defaults to 1000 and skipRoot to 0.
        val top = topRoot ?: 1000
        val skip = skipRoot ?: 0
        // If the resolved folder is a hidden saved query, null is passed instead of the query
        // text; any other folder gets the text as given.
        val tree = getIssueFolder(folderId, query)?.let {
            IssueTreeLoader(it, flatten == true, unresolvedOnly
                    ?: false).getIssuesTree(if ((it as? XdSavedQuery)?.hidden
                            ?: false) null else query, top, skip).toList()
        } ?: IssueQueryTreeLoader(loggedInUser, query, flatten == true, unresolvedOnly
                ?: false).getIssuesTree(top, skip).toList()
        // The count is the size of the returned top-level list, so it covers only this page.
        return SortedIssuesResponse(tree, tree.size)
    }

    /**
     * The id lookup wins; findHidden(query, false) is consulted only when the id is null or
     * findById gives null.
     */
    private fun getIssueFolder(id: String?, query: String?): XdIssueFolder? = id?.let { XdIssueFolder.findById(it) }
            ?: XdSavedQuery.findHidden(query, false)
}
