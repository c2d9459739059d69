/*
 * Holds the issues and projects a query or command works on and answers permission checks about
 * them for whoever is logged in at call time. Once selectedProjects is set, it stays fixed; until
 * then it follows selectedIssues. Callers push and pop issue folders on a stack, and
 * isEncloseByIssueFolder asks whether a folder is currently on it.
 */
package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.query.contains

/**
 * The context of one query or command. Unless they are set, the selected projects are the
 * projects of the selected issues. The checks are made for the user logged in when they run; with
 * no one logged in they fail.
 */
class Context(override val orderedIssuesListener: OrderedEntitiesListener? = null) : IContext {

    private var explicitSelectedProjects: Iterable<XdProject>? = null

    private val enclosingIssueFolders = ArrayList<XdIssueFolder>()

    override var selectedIssues: Iterable<XdIssue> = emptyList()

    /**
     * Until the setter is called, projects are derived from the issues, each listed once; two
     * issues of one project give that project a single time.
     */
    override var selectedProjects: Iterable<XdProject>
        get() = explicitSelectedProjects ?: selectedIssues.map { it.project }.distinct()
        set(value) {
            explicitSelectedProjects = value
        }

    override var contextProjects: Collection<XdProject>? = null

    override var currentActivity: IContext.Activity? = null

    private val currentUser: XdUser? get() = xdLoggedInUserOrNull

    override val isReporterOfAllSelectedIssues: Boolean
        get() {
            val user = currentUser ?: return false
            return allSelectedIssues { it.reporter == user }
        }

    override fun canReadUsers(): Boolean = currentUser?.hasPermission(Permission.READ_USER_BASIC) == true

    /**
     * True when at least one selected issue has the tag, not necessarily every one.
     */
    override fun selectedIssuesContainTag(tag: XdIssueTag): Boolean = selectedIssues.any { tag.issues.contains(it) }

    override fun canTagUntagSelectedIssues(tag: XdIssueTag): Boolean {
        val user = currentUser ?: return false
        return allSelectedIssues { tag.canTagUntagIssue(it, user) }
    }

    override fun isSelectedIssuesAccessible(operation: Operation): Boolean {
        val user = currentUser ?: return false
        return allSelectedIssues { it.isAccessible(operation, user) }
    }

    /**
     * A project missing from the map passes unless allProjects is set, in which case it fails. For
     * example, with {A: READ} and allProjects false, an issue of B passes, while an issue of A
     * needs READ.
     */
    override fun isSelectedIssuesAccessible(projectOperations: Map<XdProject, Operation>, allProjects: Boolean): Boolean {
        val user = currentUser ?: return false
        return allSelectedIssues { issue ->
            val operation = projectOperations[issue.project]
            if (operation == null) !allProjects else issue.isAccessible(operation, user)
        }
    }

    /**
     * The all-users group lifts the restriction, so it may always be set; any other group must be
     * one the current user sees.
     */
    override fun canBeSetAsVisibleFor(group: XdUserGroup): Boolean = group.allUsersGroup || isVisibleGroup(group)

    override fun isVisibleGroup(group: XdUserGroup): Boolean {
        val user = currentUser ?: return false
        return group.isAccessible(Operation.READ, user)
    }

    /**
     * The issue checks above all go through this, so with no selected issues each of them holds
     * once someone is logged in, because all() on an empty selection is true.
     */
    override fun allSelectedIssues(predicate: (XdIssue) -> Boolean): Boolean = selectedIssues.all(predicate)

    override fun allSelectedProjects(predicate: (XdProject) -> Boolean): Boolean = selectedProjects.all(predicate)

    override fun isEncloseByIssueFolder(folder: XdIssueFolder): Boolean = folder in enclosingIssueFolders

    override fun pushEnclosingIssueFolder(folder: XdIssueFolder) {
        enclosingIssueFolders.add(folder)
    }

    override fun popEnclosingIssueFolder(folder: XdIssueFolder) {
        // lastIndexOf removes the innermost push of a folder that was pushed more than once;
        // popping a folder that is not on the stack does nothing.
        val index = enclosingIssueFolders.lastIndexOf(folder)
        if (index >= 0) {
            enclosingIssueFolders.removeAt(index)
        }
    }
}
