/*
 * Defines a stored entity type, named "ProjectHelpDeskSettings" in the store, whose only field is
 * a required link to one project, the opposite end of XdProject.helpDeskSettings.
 */
package jetbrains.youtrack.helpdesk.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

class XdProjectHelpDeskSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectHelpDeskSettings>("ProjectHelpDeskSettings", LegacyStoreContainer)

    /**
     * Required link: deleting the linked project also deletes this entity.
     */
    var project by xdLink1(XdProject::helpDeskSettings, onTargetDelete = OnDeletePolicy.CASCADE)
}
