/*
 * Contract for working out who watches an issue, directly or through duplicates. Access is checked
 * by the issue security service with the VIEW_WATCHERS operation for the given user.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.security.issueSecurityService

interface WatchersCalculator {
    val issue: XdIssue
    fun isStarrer(user: XdUser): Boolean
    fun isDuplicateStarrer(user: XdUser): Boolean

    fun isCalculated(): Boolean
    fun getSize(): Int

    fun isAccessible(user: XdUser) = issueSecurityService.isAccessible(issue, Operation.VIEW_WATCHERS, user)

    fun getWatchers(): Iterable<XdUser>
    fun getDuplicatesWatchers(): Map<XdUser, XdIssue>
}
