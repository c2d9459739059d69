/*
 * Moves watch rules from a merged user to the user it is merged into. For each of from's rules, a
 * rule the target already has for the same watch folder absorbs it through merge; otherwise the
 * rule's owner becomes the target.
 */
package jetbrains.charisma.watchfolder

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchRules
import jetbrains.youtrack.persistent.XdWatchRule

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class WatchRuleUserMergeHandler : UserMergeHandler {

    override val priority: Int = 10000

    override fun userMerged(from: XdUser, into: XdUser) {
        // When the target is a guest, nothing moves and from keeps its rules.
        if (!into.isGuest) {
            from.watchRules.asSequence().forEach { wr ->
                val existing = into.watchRules.query(XdWatchRule::watchFolder.eq(wr.watchFolder)).firstOrNull()
                // At most one rule of into takes in wr: the first one found for that folder.
                if (existing != null) {
                    existing.merge(wr)
                } else {
                    wr.owner = into
                }
            }
        }
    }

    /**
     * Deleting a user moves no watch rules.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {}
}
