/*
 * Holds issue-list view preferences for the guest user in @Volatile in-memory fields that accept
 * writes. Field visibility and relevance sorting cannot be changed: their setters silently ignore
 * input rather than throwing.
 */
package jetbrains.charisma.user

import jetbrains.charisma.plugin.IssuesListUserProfile
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel

class InMemoryIssuesListUserProfile : IssuesListUserProfile {
    @Volatile override var isIssueListTreeView = false

    @Volatile override var isShowSidebar = false
    @Volatile override var isProjectsExpanded = false
    @Volatile override var isSavedSearchesExpanded = false
    @Volatile override var isTagsExpanded = false

    @Volatile override var unresolvedIssuesOnly = false

    /**
     * Stored as the detail level's ord integer, not the enum entity itself.
     */
    @Volatile override var issueListDetailLevel = XdDetailLevel.PROPERTIES.ord

    /**
     * Ignored, so the list of visible fields is decided solely by visibleFieldsProvider.
     */
    override fun setFieldVisible(field: IField, visible: Boolean) {}

    override fun getVisibleFields(): Iterable<IField> = visibleFieldsProvider.getVisibleFields(user)

    /**
     * Always reads false; writes are dropped without error.
     */
    override var isSortTextByRelevance: Boolean
        get() = false

        set(sortTextByRelevance) {}

    override val user: XdUser
        get() = userService.guest
}
