/*
 * Reacts to asynchronous tag updates by comparing the tag's issue set before and after the change,
 * then reporting each gained issue through tagAdded and each lost one through tagRemoved.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class TagUsagesListener : SelfRegisteredXdListener<XdIssueTag>() {
    override fun updatedAsync(old: XdIssueTag, current: XdIssueTag) {
        // Skips building the two sets when the issues link did not change.
        if (old.hasChanges(XdIssueTag::issues)) {
            val oldIssues = old.issues.toHashSet()
            val currentIssues = current.issues.toHashSet()
            with(getTagUsagesCache()) {
                (currentIssues - oldIssues).forEach { tagAdded(current, it) }
                (oldIssues - currentIssues).forEach { tagRemoved(current, it) }
            }
        }
    }
}
