/*
 * Contract that returns, for a parsed query node, the context and the current user, a collection
 * of projects; callers obtain it through the invisibleFieldProjectsProvider property.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IAstNode

interface InvisibleFieldProjectsProvider {
    fun getPrivateProjects(node: IAstNode, context: IContext, me: XdUser): Collection<XdProject>
}
