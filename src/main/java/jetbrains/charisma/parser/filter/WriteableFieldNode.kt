/*
 * Contract for query nodes that report whether the context may write them, and in which projects.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdProject

interface WriteableFieldNode {


    fun isWriteAccessibleInProjects(context: IContext): Boolean

    fun getWritableProjects(context: IContext): Set<XdProject>

}
