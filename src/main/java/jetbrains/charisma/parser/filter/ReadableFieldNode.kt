/*
 * Lets a filter node report whether it is readable in the given projects.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ReadableFieldNode {
    fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean
}
