/*
 * Exposes a user's issue-list display settings, the detail level and the tree-view flag, as a
 * resource whose two properties read from and write to the wrapped IssuesListUserProfile. It also
 * supplies the resource id and copies both settings from incoming updates.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.plugin.IssuesListUserProfile
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.gaprest.util.delegateTo

class IssueListView(private val profile: IssuesListUserProfile? = null) : DelegateProvider<IssueListView>() {

    /**
     * The lambda supplies the target profile, so any access without a profile throws
     * NullPointerException.
     */
    var detailLevel: Int by delegateTo(
        this, IssuesListUserProfile::issueListDetailLevel, IssuesListUserProfile::issueListDetailLevel::set) { profile!! }

    var treeView: Boolean by delegateTo(
        this, IssuesListUserProfile::isIssueListTreeView, IssuesListUserProfile::isIssueListTreeView::set) { profile!! }

    /**
     * The id is the owning user's entity id.
     */
    override val id: String get() = profile!!.user.entityId.toString()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Copies only the two display settings, after the base update.
        listOf(IssueListView::detailLevel, IssueListView::treeView).forEach { apply(this, that, it) }
    }

    override fun canAccess(): Boolean = true
}
