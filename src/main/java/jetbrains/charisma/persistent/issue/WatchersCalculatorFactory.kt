/*
 * Creates a watchers calculator; every call returns a new EntityIssueWatchersCalculator.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue

object WatchersCalculatorFactory {
    fun create(issue: XdIssue): WatchersCalculator {
        return EntityIssueWatchersCalculator(issue)
    }
}
