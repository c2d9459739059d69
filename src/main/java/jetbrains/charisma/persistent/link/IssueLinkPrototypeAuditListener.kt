/*
 * Writes a line to the security log whenever an issue link prototype is created, changed or
 * removed, in step with the change. Each line shows the prototype as its name and id, then
 * sourceToTarget, an arrow and targetToSource; a change logs the old and new forms.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener

import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component

@Component
class IssueLinkPrototypeAuditListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {

    override fun addedSync(added: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${added.nameWithIdAndRoles} created")
    }

    override fun updatedSync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${old.nameWithIdAndRoles} changed to ${current.nameWithIdAndRoles}")
    }

    override fun removedSync(removed: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${removed.nameWithIdAndRoles} removed")
    }

    private val XdIssueLinkPrototype.nameWithIdAndRoles: String
        get() {
            // Arrow: <>-> for a directed aggregation, -> for other directed prototypes, <-> for
            // undirected ones.
            val link = if (directed) if (aggregation) "<>->" else "->" else "<->"
            return "$name[$id]:$sourceToTarget$link$targetToSource"
        }

    companion object {
        private val securityLog = LogFactory.getLog("security")
    }
}
