/*
 * When a watch folder's permitted read users or groups change, deletes the folder's watch rules
 * whose owners can no longer see it.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.security.basicSecurityCache
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class WatchFolderRulesListener : SelfRegisteredXdListener<XdWatchFolder>() {

    override fun updatedSync(old: XdWatchFolder, current: XdWatchFolder) {
        if (old.hasChanges(XdWatchFolder::permittedReadUserGroups) || old.hasChanges(XdWatchFolder::permittedReadUsers)) {
            val owner = current.owner
            for (rule in current.watchRules.asSequence()) {
                // Rules owned by the folder owner are kept without a check; every other owner's
                // access is checked through the basic security cache.
                if (rule.owner != owner && !current.isVisible(rule.owner, basicSecurityCache)) {
                    rule.delete()
                }
            }
        }
    }
}
