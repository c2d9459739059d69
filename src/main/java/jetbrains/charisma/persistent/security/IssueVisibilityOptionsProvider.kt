/*
 * Declares lookups that supply user and group choices for an issue or a context, most of them
 * taking a nullable prefix string; the interface holds no state and requires no call order.
 */
package jetbrains.charisma.persistent.security

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

interface IssueVisibilityOptionsProvider {
    /**
     * The two getSortedUsers overloads differ only in their scope: a single XdIssue or an
     * IContext.
     */
    fun getSortedUsers(issue: XdIssue, prefix: String?): Iterable<XdUser>
    fun getSortedUsers(ctx: IContext, prefix: String?): Iterable<XdUser>
    fun getSortedGroups(context: IContext, prefix: String?): Iterable<XdUserGroup>
    fun getAllGroups(context: IContext): Iterable<XdUserGroup>
    fun getRecommendedGroups(context: IContext, prefix: String?): Iterable<XdUserGroup>
    fun getGroupsWithoutRecommended(context: IContext, prefix: String?): Iterable<XdUserGroup>
}
