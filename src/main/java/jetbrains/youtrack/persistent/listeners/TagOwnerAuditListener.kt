/*
 * Writes a security log entry when a tag's owner changes, naming the tag and both owners.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class TagOwnerAuditListener : SelfRegisteredXdListener<XdIssueTag>() {

    override fun updatedSync(old: XdIssueTag, current: XdIssueTag) {
        // old is the state before the change, so old.owner is the previous owner.
        if (old hasChanges XdIssueTag::owner) {
            securityLogger.info("${current.readableId}: owner changed from ${old.owner.readableId} to ${current.owner.readableId}")
        }
    }

    companion object : KSecurityLogging()
}
