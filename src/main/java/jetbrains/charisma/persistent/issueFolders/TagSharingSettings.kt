/*
 * Sharing settings for an issue tag, built on SharingSettings with the database names of the tag's
 * permitted-users and permitted-groups links. A permissionBasedTagAccess flag is added, and
 * updates are allowed only when the tag is accessible for Operation.SHARE.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.isAccessible

import kotlinx.dnq.util.getDBName

open class TagSharingSettings : SharingSettings(
        XdIssueTag::permittedTagUsers.getDBName(),
        XdIssueTag::permittedTagGroups.getDBName()) {

    override val xdEntity: XdIssueTag by entityDelegate()

    var permissionBasedTagAccess: Boolean by boolean()

    override fun canUpdate() = xdEntity.isAccessible(Operation.SHARE)

    override fun updateFrom(that: Entity) {
        // Base sharing fields are applied first, then the flag is copied from the incoming entity.
        super.updateFrom(that)
        apply(that, TagSharingSettings::permissionBasedTagAccess)
    }
}
