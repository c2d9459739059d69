/*
 * Maps a user's issue-list preferences onto the persistent profile, with two exceptions. The
 * detail level lives on the user's search request and is exchanged as an ordinal. Visible fields
 * go through the shared visibleFieldsProvider. The Boolean properties read and write profile flags
 * directly, one of them inverted.
 */
package jetbrains.charisma.user

import jetbrains.charisma.plugin.IssuesListUserProfile
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query

internal class PersistentIssuesListUserProfile(override val user: XdUser) : IssuesListUserProfile {
    private val profile: XdUserProfile = user.profile

    override var isProjectsExpanded: Boolean
        get() = profile.projectsExpanded
        set(value) { profile.projectsExpanded = value }

    override var isSavedSearchesExpanded: Boolean
        get() = profile.savedSearchesExpanded
        set(value) { profile.savedSearchesExpanded = value }

    override var unresolvedIssuesOnly: Boolean
        get() = profile.unresolvedIssuesOnly
        set(value) { profile.unresolvedIssuesOnly = value }

    override var isTagsExpanded: Boolean
        get() = profile.tagsExpanded
        set(value) { profile.tagsExpanded = value }

    /**
     * Stored as sidebarHidden, so the value is negated in both directions.
     */
    override var isShowSidebar: Boolean
        get() = !profile.sidebarHidden
        set(value) { profile.sidebarHidden = !value }

    override var isIssueListTreeView: Boolean
        get() = profile.issueListTreeView
        set(value) { profile.issueListTreeView = value }

    /**
     * Without a search request, the getter reports the PROPERTIES ordinal and the setter does
     * nothing, because the safe call skips the assignment. The setter resolves the ordinal back to
     * an entity, so a value the getter returned round-trips.
     */
    override var issueListDetailLevel: Int
        get() = (user.searchRequest?.detailLevel ?: XdDetailLevel.PROPERTIES).ord
        set(ord) {
            // Look up the detail level entity by its ordinal
            user.searchRequest?.detailLevel =
                XdDetailLevel.query(XdDetailLevel::ord eq ord).first()
        }

    /**
     * Both field methods pass this profile's user to visibleFieldsProvider, so the visibility list
     * is kept per user rather than in this object.
     */
    override fun setFieldVisible(field: IField, visible: Boolean) {
        visibleFieldsProvider.setFieldVisible(user, field, visible)
    }

    override fun getVisibleFields(): Iterable<IField> {
        return visibleFieldsProvider.getVisibleFields(user)
    }


    override var isSortTextByRelevance: Boolean
        get() = profile.sortByRelevance
        set(value) { profile.sortByRelevance = value }
}
