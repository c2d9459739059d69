package jetbrains.charisma.plugin

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * How the issue list looks to a user: the side bar, the tree view, the detail level and the fields
 * shown.
 */
interface IssuesListUserProfile {
    val user: XdUser

    var isIssueListTreeView: Boolean
    var isShowSidebar: Boolean
    var isProjectsExpanded: Boolean
    var isSavedSearchesExpanded: Boolean
    var isTagsExpanded: Boolean
    var unresolvedIssuesOnly: Boolean

    /** The ordinal of the detail level of the list's items. */
    var issueListDetailLevel: Int

    var isSortTextByRelevance: Boolean

    fun setFieldVisible(field: IField, visible: Boolean)

    fun getVisibleFields(): Iterable<IField>
}
