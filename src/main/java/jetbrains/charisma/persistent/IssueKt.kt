/*
 * Extension properties turn a store entity or an XdIssue into the Issue resource through
 * Issue.wrap.
 */
@file:JvmName("IssueKt")

package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue

val Entity.asIssue: Issue
    get() = Issue.wrap(this)

val XdIssue.asIssue: Issue
    get() = Issue.wrap(this.entity)
