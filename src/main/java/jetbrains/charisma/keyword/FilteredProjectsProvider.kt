/*
 * Declares the source of projects a search query positively selects, given optional folders and a
 * context; FilterFieldsResource uses it to narrow fields.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject

interface FilteredProjectsProvider {
    fun getPositiveProjects(folders: Iterable<XdIssueFolder>?, query: String, context: IContext): Iterable<XdProject>
}
