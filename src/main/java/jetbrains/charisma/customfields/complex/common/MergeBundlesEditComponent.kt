/*
 * Handles a POST that merges a source bundle into a target bundle. doApply checks that both
 * bundles and their ids are given, loads both, checks update access on each, rejects bundles of
 * different entity types, then calls mergeTo. It returns a job whose source is null and whose
 * target wraps the merged result. The component-level access check is left empty because each
 * bundle is checked inside doApply.
 */
package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

class MergeBundlesEditComponent : EditComponent<MergeBundlesJob> {
    override val baseType = MergeBundlesJob::class

    @Produces(MediaType.APPLICATION_JSON)
    @POST
    override fun post(entity: Entity?): Entity {
        return super.post(entity)
    }

    override fun doApply(entity: MergeBundlesJob): MergeBundlesJob {
        entity.require(MergeBundlesJob::source)
        entity.require(MergeBundlesJob::target)

        entity.source!!.require(Bundle::id)
        entity.target.require(Bundle::id)

        val sourceBundle = entity.source!!.find()
        val targetBundle = entity.target.find()

        sourceBundle.assertUpdateAccess()
        targetBundle.assertUpdateAccess()

        // Merging works only within one entity type; a mismatch becomes a localized bad-request
        // error that names both types.
        if (sourceBundle.entity.type != targetBundle.entity.type) {
            throw LocalizedBadRequestException(
                    "MergeBundles.cant_merge_with",
                    sourceBundle.entity.type,
                    targetBundle.entity.type
            )
        }

        val newBundle = sourceBundle.xdEntity.mergeTo(targetBundle.xdEntity)

        return MergeBundlesJob().apply {
            source = null
            // The merged entity is wrapped with the target bundle's runtime class, so the response
            // keeps the target's REST type.
            target = XodusDatabase.wrap(
                    targetBundle.javaClass,
                    newBundle.entity
            ) as Bundle
        }
    }

    // both bundles are checked individually in doApply
    override fun assertUpdateAccess() {
    }
}
