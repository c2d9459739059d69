package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Carries over one kind of thing from an issue to its copy.
 */
interface IssueCopyHandler {
    fun handle(from: XdIssue, to: XdIssue)
}
