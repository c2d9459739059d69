/*
 * Carries an issue tree and its count for JSON output; the public properties read the constructor
 * values, which are excluded from serialization.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.gaprest.util.SingletonEntity

open class SortedIssuesResponse(@get:JsonIgnore val _tree: List<IssueNode> = listOf(), @get:JsonIgnore val _count: Int = 0) : SingletonEntity() {
    open val tree: List<IssueNode> by this::_tree
    open val count: Int by this::_count
}
