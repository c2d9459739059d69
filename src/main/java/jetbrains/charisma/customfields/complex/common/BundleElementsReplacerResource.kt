/*
 * REST endpoint that replaces one bundle element with another. It resolves both elements named in
 * the task, refuses when the old element cannot be deleted, and then merges the old element's
 * entity with the new one, answering 202 Accepted.
 */
package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.customfields.Localization
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.util.assertReadOnly
import jetbrains.youtrack.gaprest.db.util.find

@Path("admin/bundleElementReplacer")
@Produces(MediaType.APPLICATION_JSON)
class BundleElementsReplacerResource : Resource<Entity> {
    @POST
    fun post(task: ReplaceTask): Response {
        assertReadOnly()
        // Both elements must be set in the task; a missing one fails on the non-null assertion
        // before anything changes.
        val oldFound = task.oldElement!!.find() as BundleElement
        val newFound = task.newElement!!.find() as BundleElement
        if (!oldFound.canDelete()) {
            throw BadRequestException(Localization.cantReplaceBundleElement())
        }
        oldFound.xdEntity.merge(newFound.xdEntity)
        return Response.accepted().build()
    }
}
