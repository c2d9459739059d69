/*
 * When one user is merged into another, every XdUserData record of the merged user is reassigned
 * to the surviving user. Deleting a user does nothing here.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserData

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class UserDataUserMergeHandler : UserMergeHandler {

    override val priority: Int
        get() = 10000

    override fun userMerged(from: XdUser, into: XdUser) {
        // With the guest as target, the records stay on the source user.
        if (!into.isGuest) {
            XdUserData.query(XdUserData::user eq from).asIterable().forEach {
                it.user = into
            }
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {

    }

}
