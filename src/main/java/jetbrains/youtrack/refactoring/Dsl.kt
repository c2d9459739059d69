/*
 * Runs a change on an issue after replacing a null or empty summary with a single space.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.DnqFilterDsl

@DnqFilterDsl
fun refactor(issue: XdIssue, alterAction: XdIssue.() -> Unit) {
    issue.apply {
        if (summary.isNullOrEmpty()) {
            summary = " "
        }

        alterAction()
    }
}
