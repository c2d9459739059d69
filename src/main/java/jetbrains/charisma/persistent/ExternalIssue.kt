/*
 * Exposes one issue's external-tracker links as a REST entity: each property asks the given
 * provider for a value computed from the wrapped issue, the comments and history links are marked
 * internal, and the entity's id and access check both come from the issue itself.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.security.issueSecurityService

@RestPublic
open class ExternalIssue(private val issue: XdIssue, private val provider: ExternalLinksProvider) : SingletonEntity() {
    val name : String by readOnlyDelegate { provider.getName() }
    val url : String? by readOnlyDelegate { provider.getIssueUrl(issue) }
    val key : String? by readOnlyDelegate { provider.getIssueKey(issue) }

    @RestInternal
    val commentsUrl : String? by readOnlyDelegate { provider.getIssueCommentsUrl(issue) }
    @RestInternal
    val commentsKey : String? by readOnlyDelegate { provider.getIssueCommentsKey(issue) }
    @RestInternal
    val historyUrl : String? by readOnlyDelegate { provider.getIssueHistoryUrl(issue) }
    @RestInternal
    val historyKey : String? by readOnlyDelegate { provider.getIssueHistoryKey(issue) }

    /**
     * Reuses the issue's entity id, so this wrapper shares its identifier with the issue it
     * describes.
     */
    override val id: String get() {
        return issue.entity.toIdString()
    }

    override fun canAccess(): Boolean {
        return issueSecurityService.isAccessible(issue, operation = Operation.READ)
    }
}
