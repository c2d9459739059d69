/*
 * Moves project ownership and project pins from a user who is deleted or merged to the user who
 * replaces them. Both callbacks end in reassignProjectFields, which rewrites the leader and
 * createdBy of every matching project. A merge first moves pins, but only when the target is not
 * the guest.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet
import org.springframework.stereotype.Component

@Component
class ProjectUserMergeHandler : UserMergeHandler {
    override val priority: Int
        get() = 10000

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        reassignProjectFields(deleted, successor)
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        if (!into.isGuest) {
            processProjectPinMerge(from, into)
        }
        reassignProjectFields(from, into)
    }

    private fun reassignProjectFields(from: XdUser, into: XdUser) {
        val actualInto = when {
            // A guest successor never becomes a leader or creator; the shared deleted-user record
            // from XdDeletedUser.get() takes that place instead.
            into.isGuest -> XdDeletedUser.get()
            else -> into
        }
        XdProject.query(XdProject::leader eq from).asIterable().forEach {
            it.leader = actualInto
        }
        XdProject.query(XdProject::createdBy eq from).asIterable().forEach {
            it.createdBy = actualInto
        }
    }

    private fun processProjectPinMerge(from: XdUser, to: XdUser) {
        // The target's pinned projects are gathered into a set first so that each source pin can
        // be checked against it. For example, if both users pinned project A, the source's pin on
        // A stays with the source, so the target does not end up with two pins on A.
        val projectsPinnedByTargetUser = XdProjectPin.query(XdProjectPin::user eq to)
                .mapDistinct(XdProjectPin::project)
                .toSet()

        // Only move pins for projects the target user hasn't pinned yet
        val pinsBySourceUser = XdProjectPin.query(XdProjectPin::user eq from)
        pinsBySourceUser.asIterable()
                .filter { !projectsPinnedByTargetUser.contains(it.project) }
                .forEach { it.user = to }
    }
}
