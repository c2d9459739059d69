package jetbrains.youtrack.api.context

import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueTag

/**
 * What a query or a command is parsed and run against: the issues and projects it applies to,
 * and the checks that depend on them and on the current user.
 */
interface IContext {
    /**
     * The projects the query or command applies to.
     */
    var selectedProjects: Iterable<XdProject>

    /**
     * The issues a command applies to.
     */
    var selectedIssues: Iterable<XdIssue>

    /**
     * The projects the query is limited to, e.g. by the folder it runs in; null or empty when it
     * is not limited.
     */
    var contextProjects: Collection<XdProject>?

    var currentActivity: Activity?

    /**
     * Told of the issues that sorting puts in their custom order.
     */
    val orderedIssuesListener: OrderedEntitiesListener?

    /**
     * Whether the current user reported every selected issue.
     */
    val isReporterOfAllSelectedIssues: Boolean

    /**
     * Whether the current user may look users up by name.
     */
    fun canReadUsers(): Boolean

    fun selectedIssuesContainTag(tag: XdIssueTag): Boolean

    fun canTagUntagSelectedIssues(tag: XdIssueTag): Boolean

    fun isSelectedIssuesAccessible(operation: Operation): Boolean

    /**
     * Whether the current user may do, on every selected issue, the operation given for the
     * issue's project. With [allProjects] false, issues of projects missing in the map are left
     * out; otherwise such an issue fails the check.
     */
    fun isSelectedIssuesAccessible(projectOperations: Map<XdProject, Operation>, allProjects: Boolean = true): Boolean

    /**
     * Whether the selected issues may be made visible to the group.
     */
    fun canBeSetAsVisibleFor(group: XdUserGroup): Boolean

    /**
     * Whether the current user sees the group.
     */
    fun isVisibleGroup(group: XdUserGroup): Boolean

    fun allSelectedIssues(predicate: (XdIssue) -> Boolean): Boolean

    fun allSelectedProjects(predicate: (XdProject) -> Boolean): Boolean

    /**
     * Whether the folder's query is being evaluated, so that a folder whose query refers to
     * itself is not evaluated again.
     */
    fun isEncloseByIssueFolder(folder: XdIssueFolder): Boolean

    fun pushEnclosingIssueFolder(folder: XdIssueFolder)

    fun popEnclosingIssueFolder(folder: XdIssueFolder)

    /**
     * What the parser is doing with the text.
     */
    enum class Activity {
        PARSING_QUERY,
        SUGGESTING_QUERY
    }
}
