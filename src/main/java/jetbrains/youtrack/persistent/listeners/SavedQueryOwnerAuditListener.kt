/*
 * Writes a security log entry when an update changes a saved query's searchRequest link. The entry
 * reports the owner before and after, using each version's readableId.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class SavedQueryOwnerAuditListener : SelfRegisteredXdListener<XdSavedQuery>() {

    override fun updatedSync(old: XdSavedQuery, current: XdSavedQuery) {
        if (old.hasChanges(XdSavedQuery::searchRequest)) {
            securityLogger.info("${current.readableId}: owner changed from ${old.owner.readableId} to ${current.owner.readableId}")
        }
    }

    companion object : KSecurityLogging()
}
