/*
 * Represents one issue in a result tree, with an optional parent id, and computes highlighted
 * summary and description text by loading the issue from the current transient session. Both text
 * results go through getIssueEntity, so `issue` must be set and a transient session must be
 * current when they are read. `matches` and `ordered` only expose the constructor flags.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.queries.toTransientEntity
import jetbrains.charisma.service.markupRenderFactory
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.EntityId
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue

open class IssueNode(
    @get:JsonIgnore var issue: EntityId? = null,
    @get:JsonIgnore var parent: EntityId? = null,
    @get:JsonIgnore val _matches: Boolean = false,
    private val isOrdered : Boolean = false,
    private val summaryHighlightQuery : String? = null,
    private val descriptionHighlightQuery : String? = null) : DelegateProvider<IssueNode>() {

    /**
     * Unlike the description, no max cap is passed for the summary result.
     */
    open val summaryTextSearchResult : TextSearchResult? by readOnlyDelegate {
        val issue = getIssueEntity()
        TextSearchResult.getTextResult(text = issue.summary, query = summaryHighlightQuery, max = null)
    }

    // Markup is stripped from the description before it is highlighted
    open val descriptionTextSearchResult : TextSearchResult? by readOnlyDelegate {
        val issue = getIssueEntity()
        TextSearchResult.getTextResult(
            text = issue.description?.let {
                // A null description passes null text. Otherwise markup is removed using the
                // issue's markdown flag and the current user's profile settings, so the 200 cap
                // and the highlighting apply to plain text.
                markupRenderFactory.createBuilder().contextIssue(issue).markdown(issue.usesMarkdown)
                    .useSettingFromCurrentUserProfile().removeMarkup(issue)
            }, query = descriptionHighlightQuery, max = 200
        )
    }

    open val matches : Boolean by readOnlyDelegate {
        _matches
    }

    open val ordered : Boolean by readOnlyDelegate {
        isOrdered
    }

    override val id: String get() {
        // Throws NullPointerException if `issue` was never set, so a node without an issue cannot
        // be serialized by id.
        return issue!!.toString()
    }

    open fun getParentId(): String? {
        return parent?.toString()
    }

    private fun getIssueEntity(): XdIssue {
        // This fails the same way as `id` when `issue` is null.
        val issueId: EntityId = issue!!
        // The entity is bound to whichever transient session is current on this thread, so the
        // text results must be read inside one.
        val currentTransientSession: TransientStoreSession = DnqUtils.getCurrentTransientSession()
        return XdIssue.naturalWrap(issueId.toTransientEntity(currentTransientSession))
    }

    override fun canAccess(): Boolean {
        return true
    }
}
