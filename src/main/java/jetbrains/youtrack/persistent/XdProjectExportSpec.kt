/*
 * Stores a record that ties a local project to a string identifier in the legacy store. The
 * companion's new creates it with both values set. Deleting the linked project also deletes this
 * record.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdProjectExportSpec(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectExportSpec>("ProjectExportSpec", LegacyStoreContainer) {
        /**
         * Both properties are mandatory, so this helper sets them together when the entity is
         * created.
         */
        fun new(project: XdProject, uuid: String): XdProjectExportSpec {
            return new {
                localProject = project
                hubProjectToExportResourceInto = uuid
            }
        }
    }

    /**
     * There must be exactly one project, and the CASCADE policy removes this spec when that
     * project is deleted.
     */
    var localProject by xdLink1<XdProjectExportSpec, XdProject>(
        XdProject,
        onTargetDelete = OnDeletePolicy.CASCADE
    )
    /**
     * Holds the uuid passed to new and must not be empty.
     */
    var hubProjectToExportResourceInto by xdRequiredStringProp()
}
