/*
 * When one issue is copied into another, moves data from a draft source into the target. Tags and
 * comments are added to the target, and issue links and attachments are transferred so that the
 * source no longer holds them. handle does nothing unless the source is a draft. moveAllLinks
 * relinks every opposite issue under each cached link association, and moveAttachments moves each
 * attachment to the target.
 */
package jetbrains.youtrack.persistent.issue

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.plugin.IssueCopyHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import org.springframework.stereotype.Component

@Component
open class PersistentPropertiesIssueCopyHandler : IssueCopyHandler {

    override fun handle(from: XdIssue, to: XdIssue) {
        if (from.isDraft) {
            to.tags.addAll(from.tags)
            to.comments.addAll(from.comments)
            moveAllLinks(from, to)
            moveAttachments(from, to)
        }
    }

    private fun moveAttachments(from: XdIssue, to: XdIssue) {
        for (attachment in from.attachments.asIterable()) {
            from.attachments.remove(attachment)
            to.attachments.add(attachment)
            attachment.issue = to
        }
    }

    private fun moveAllLinks(from: XdIssue, to: XdIssue) {
        // Associations in both directions are read, so links where the draft is either end are
        // moved.
        val map = linkAssociationsCache.getAssociations(LinkDirection.BOTH)
        for ((key, value) in map) {
            val proto: XdIssueLinkPrototype = value.prototype
            val outward: Boolean = value.outward
            val oppIssues: Iterable<XdIssue> = AssociationSemantics.getToMany(from.entity, key).asQuery(XdIssue).asIterable()
            for (oppIssue in oppIssues) {
                // outward tells which end of the prototype the draft occupies; the target takes
                // the same end, and the opposite issue keeps the other.
                if (outward) {
                    proto.link(to, oppIssue)
                    proto.unlink(from, oppIssue)
                } else {
                    proto.link(oppIssue, to)
                    proto.unlink(oppIssue, from)
                }
            }
        }
    }

}
