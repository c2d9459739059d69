/*
 * When users are merged or deleted, this moves each removed issue link prototype's removedBy
 * reference from the old user to another one.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class RemovedIssueLinkPrototypeUserMergeHandler : UserMergeHandler {

    override val priority: Int = 1000

    override fun userMerged(from: XdUser, into: XdUser) {
        reassignPrototypesFromTo(from, into)
    }

    /**
     * The successor is ignored here. The references go to the shared deleted-user entity instead.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        reassignPrototypesFromTo(deleted, XdDeletedUser.get())
    }

    private fun reassignPrototypesFromTo(from: XdUser, to: XdUser) {
        XdRemovedIssueLinkPrototype.query(XdRemovedIssueLinkPrototype::removedBy eq from).asIterable().forEach { prototype ->
            prototype.removedBy = to
        }
    }
}
