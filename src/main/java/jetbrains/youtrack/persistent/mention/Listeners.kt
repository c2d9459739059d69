/*
 * Applies one mention update to every provider, in sorted order, inside a single transaction and
 * as the login change handler user. Failures of any kind are logged and not rethrown.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mentionsProvider
import jetbrains.charisma.parser.MentionsIssuesProvider
import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.principalManager

fun processMentionChange(doUpdate: (MentionsIssuesProvider<*>) -> Unit) {
    systemApplyEventMarker.add()
    // Issue updates stay disabled for the whole run. The outer finally re-enables them and removes
    // the marker even when the update throws.
    XdIssue.setUpdateEnabled(false)
    try {
        transactional {
            // Runs every mention provider on behalf of the login change handler user
            val user = XdLoginChangeHandlerUser.get().entity
            try {
                principalManager.setTemporaryServerPrincipal(user)
                mentionsProvider.sortedProviders.forEach { doUpdate(it) }
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }
        }
    } catch (e: Throwable) {
        UserLoginChangeListener.logger.error("Failed to update mentions", e)
    } finally {
        systemApplyEventMarker.remove()
        XdIssue.setUpdateEnabled(true)
    }
}
