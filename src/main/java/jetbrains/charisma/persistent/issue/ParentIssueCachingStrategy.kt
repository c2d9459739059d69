/*
 * Defines the strategy that ParentIssueCache delegates to: init once at start, add-or-update and
 * remove calls from the issue listeners, and parent-id extraction for a batch of issues.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue

internal interface ParentIssueCachingStrategy {
    fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any>?
    fun addedOrUpdated(issue: XdIssue)
    fun removed(issue: XdIssue)
    fun init()
}
