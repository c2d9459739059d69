/*
 * REST endpoint under "mention" that takes a POST body naming issues or containers and returns the
 * same body with its users filled in with mention suggestions. Callers without READ_USER_BASIC get
 * an empty list.
 */
package jetbrains.charisma.customfields.complex.user.mention

import java.util.Locale
import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.relevantUserService
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.XodusDatabase
import mu.KLogging

@Path("mention")
@Produces(MediaType.APPLICATION_JSON)
open class MentionUserResource : Resource<MentionUsers> {

    @POST
    fun suggestUsers(entity: MentionUsers?,
                     @QueryParam("query") query: String?,
                     @QueryParam("\$skip") skip: Int?,
                     @QueryParam("\$top") top: Int?): MentionUsers? = (entity ?: throw BadRequestException()).apply {
        users = if (xdLoggedInUser.hasPermission(Permission.READ_USER_BASIC)) {
            // Issues are used only when containers is null, not when it is empty. Items that the
            // secured lookup cannot resolve are dropped.
            val xdContainers = (entity.containers ?: entity.issues ?: emptyList())
                    .mapNotNull { it.findSecuredOrNull()?.xdEntity }
            // The single-container hint is set only when exactly one item resolves.
            if (xdContainers.size == 1) {
                GapContext.getValue().singleContainer = xdContainers.first().entity
            }
            // A null query becomes an empty string. The query is lowercased with the root locale
            // so the result does not depend on the server's locale.
            var search = relevantUserService.suggestXdUsers((query ?: "").toLowerCase(Locale.ROOT), xdContainers)

            // Skip is applied before top: skip=10, top=5 returns suggestions 11 to 15. A negative
            // top is ignored, and top=0 returns none.
            if (skip != null && skip > 0) {
                search = search.drop(skip)
            }

            if (top != null && top >= 0) {
                search = search.take(top)
            }
            search.toList().map { XodusDatabase.wrap(User::class.java, it.entity) }
        } else {
            emptyList()
        }
    }

    companion object : KLogging()

}
