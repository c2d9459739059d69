/*
 * Declares lookups for the users and groups that can be assigned in a project and for the
 * assignees of one issue, plus a check on taboo names and a per-user field value; implementations
 * supply all the behavior.
 */
package jetbrains.charisma.service

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

/**
 * Assignee lookups come in pairs: the Entity overloads return plain iterables, and the XdProject
 * overloads return queries.
 */
interface UserFields {

    fun getAssignees(project: Entity): Iterable<Entity>

    fun getAssignees(project: XdProject): XdQuery<XdUser>

    fun getAssigneeGroups(project: XdProject): XdQuery<XdUserGroup>

    fun getAssigneeGroups(project: Entity): Iterable<Entity>

    fun getIssueAssignees(issue: XdIssue): Iterable<XdUser>

    fun isUserTabooName(name: String): Boolean

    /**
     * The result is nullable, so callers must handle a missing value.
     */
    fun getUserValueForTabooName(user: XdUser): IFieldValue<*>?
}
