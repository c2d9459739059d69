/*
 * REST resource under admin/moveProjectFieldJobs that accepts a MoveProjectFieldJob and runs it.
 * doApply calls the job's apply and returns the same entity. assertUpdateAccess adds no check of
 * its own.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.util.assertReadOnly
import kotlin.reflect.KClass
import org.springframework.stereotype.Service

@Service
@Path("admin/moveProjectFieldJobs")
class MoveProjectFieldPluginResource : EditComponent<MoveProjectFieldJob> {

    override val baseType: KClass<out MoveProjectFieldJob> = MoveProjectFieldJob::class

    override fun assertUpdateAccess() {
    }

    override fun doApply(entity: MoveProjectFieldJob): MoveProjectFieldJob {
        assertReadOnly()

        entity.apply()

        return entity
    }

    /**
     * Overridden only to attach the JAX-RS POST and JSON annotations, with all work done by
     * super.post.
     */
    @POST
    @Produces("application/json")
    override fun post(entity: Entity?): Entity {
        return super.post(entity)
    }
}
