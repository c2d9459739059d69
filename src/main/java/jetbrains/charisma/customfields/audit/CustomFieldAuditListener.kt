/*
 * Writes security-log entries when custom field prototypes are created, renamed or removed. The
 * listener's callbacks run synchronously with the change.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class CustomFieldAuditListener : SelfRegisteredXdListener<XdCustomFieldPrototype>() {
    override fun addedSync(added: XdCustomFieldPrototype) {
        securityLogger.info { "field ${added.nameWithId} created" }
    }

    override fun updatedSync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
        // Only a change to `name` is logged. Any other update to a prototype leaves no audit
        // entry.
        if (old.hasChanges(XdCustomFieldPrototype::name)) {
            // Both `old` and `current` are printed, so the entry shows the name before and after
            // the rename.
            securityLogger.info { "field ${old.nameWithId} renamed to ${current.nameWithId}"}
        }
    }

    override fun removedSync(removed: XdCustomFieldPrototype) {
        securityLogger.info { "field ${removed.nameWithId} removed" }
    }

    /**
     * The companion object supplies the `securityLogger` that all three callbacks write to.
     */
    companion object : KSecurityLogging()
}
