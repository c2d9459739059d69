/*
 * Hands a departing user's tags to another owner. On deletion, non-shared tags are always deleted
 * and the rest go to the successor, or to XdDeletedUser when the successor is a guest. On merge,
 * the same deletion and redirection happen only if the target is a guest; otherwise the tags move
 * straight to the target.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.filterNotShared
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueTagUserMergeHandler : UserMergeHandler {
    override val priority: Int
        get() = 10000

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        deleteNonSharedTags(deleted)
        reassignTags(deleted, successor.takeIf { !it.isGuest } ?: XdDeletedUser.get())
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        if (into.isGuest) {
            deleteNonSharedTags(from)
            reassignTags(from, XdDeletedUser.get())
        } else {
            reassignTags(from, into)
        }
    }

    private fun deleteNonSharedTags(user: XdUser) {
        user.tags.filterNotShared().asSequence().forEach { it.delete() }
    }

    private fun reassignTags(from: XdUser, into: XdUser) {
        for (tag in from.tags.asSequence()) {
            // Tags that are not explicit keep their old owner.
            if (tag.explicit) {
                // Rename on a name clash with a tag the new owner already has
                if (into.tags.query((XdIssueTag::name eq tag.name)).isNotEmpty()) {
                    // For example, a clashing tag "work" from login "ann" becomes "work_from_ann";
                    // the new name is not checked again.
                    tag.name += "_from_${from.login}"
                }
                tag.owner = into
            }
        }
    }
}
