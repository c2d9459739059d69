/*
 * Serves a JSON POST endpoint at visibilityGroups that copies the request's issues, projects, top,
 * prefix and skip onto a fresh VisibilityGroups and returns it.
 */
package jetbrains.charisma.persistent.security

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.apply

@Path("visibilityGroups")
@Produces(MediaType.APPLICATION_JSON)
class VisibilityGroupsResource : Resource<UserGroup> {

  @POST
  fun getGroups(entity: VisibilityGroups): VisibilityGroups {
    // Only the five fields applied below carry over from the request body.
    val result = VisibilityGroups()
    apply(result, entity, VisibilityGroups::issues)
    apply(result, entity, VisibilityGroups::projects)
    apply(result, entity, VisibilityGroups::top)
    apply(result, entity, VisibilityGroups::prefix)
    apply(result, entity, VisibilityGroups::skip)
    return result
  }
}
