/*
 * Sort order for projects that picks either the plain project provider or, when a subquery is
 * given, the subquery variant.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.ProjectWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject

public open class ProjectSortOrder(project: IssueFolder? = null,
                                   subQuery: String? = null,
                                   unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(project, subQuery, unresolvedOnly) {

    /**
     * Both properties only return the inherited values.
     */
    public override val leading: Issue?
        get() {
            return super.leading;
        }
    public override val moved: Issue?
        get() {
            return super.moved;
        }


    public override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        // The cast throws for any folder that is not a project. It also smart-casts entity to
        // XdProject, which lets the provider constructors below accept it.
        val projectEntity = entity as XdProject
        // A null subquery means the whole project's issues are ordered.
        if (subQuery == null) {
            return ProjectOrderedIssuesProvider(entity, unresolvedOnly)
        }
        return ProjectWithSubQueryOrderedIssuesProvider(subQuery, entity, unresolvedOnly)
    }
}
