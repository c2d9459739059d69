/*
 * JSON resource at the path config, marked AuthIgnored, whose doGet builds a new FrontendConfig on
 * each call.
 */
package jetbrains.youtrack.config

import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.youtrack.gaprest.filters.AuthIgnored

@Path("config")
@Produces(MediaType.APPLICATION_JSON)
@AuthIgnored
class FrontendConfigResource : EntityGetter<FrontendConfig> {
    override fun doGet() = FrontendConfig()
}
