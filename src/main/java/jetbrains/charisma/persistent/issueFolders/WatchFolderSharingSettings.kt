/*
 * Sharing settings for a watch folder. The link names default to empty. Permission to change
 * sharing depends on the SHARE operation.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.toXd

open class WatchFolderSharingSettings(
        usersLinkName: String = "",
        groupsLinkName: String = ""
) : SharingSettings(usersLinkName, groupsLinkName) {

    override val xdEntity: XdWatchFolder get() = entity.toXd<XdWatchFolder>()

    override fun canUpdate(): Boolean {
        // Only callers for whom the folder is accessible for SHARE may update these settings.
        return xdEntity.isAccessible(Operation.SHARE)
    }
}
