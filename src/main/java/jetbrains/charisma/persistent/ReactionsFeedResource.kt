/*
 * REST endpoint at /users/me/reactionsFeed that returns the logged-in user's reactions feed as
 * JSON and leaves paging and filtering to ReactionsFeedProvider.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.charisma.event.ReactionsFeedProvider
import jetbrains.gap.resource.Resource

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Path("/users/me/reactionsFeed")
@Component
open class ReactionsFeedResource: Resource<CommentReactionsFeedItem> {
  @Autowired
  lateinit var feedProvider: ReactionsFeedProvider

  @GET
  @Produces("application/json")
  fun get(@QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?, @QueryParam("skipOwn") skipOwn: Boolean?): List<CommentReactionsFeedItem> {
    // Missing parameters default to top 100, skip 0 and skipOwn false, and top is passed before
    // skip. For example, a request with only $skip=20 calls the provider with top 100 and skip 20.
    return feedProvider.loadReactionsFeed(xdLoggedInUser, top ?: 100, skip ?: 0, skipOwn ?: false).toList()
  }
}
