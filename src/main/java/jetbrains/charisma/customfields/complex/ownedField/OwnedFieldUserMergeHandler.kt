/*
 * Clears or moves ownership of owned custom fields when a user account goes away. Each handler
 * queries the fields whose owner is the departing user and sets a new owner on each one. A merge
 * hands the fields to the target user, while a deletion leaves them with no owner.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class OwnedFieldUserMergeHandler : UserMergeHandler {
    override val priority: Int = 10000

    override fun userMerged(from: XdUser, into: XdUser) {
        XdOwnedField.query(XdOwnedField::owner eq from).asIterable()
                .forEach {
                    // A guest target is never made an owner, so the field is left with no owner
                    // instead.
                    it.owner = if (into.isGuest) null else into
                }
    }

    /**
     * The successor is ignored here, so the deleted user's fields are not passed on to it.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        XdOwnedField.query(XdOwnedField::owner eq deleted).asIterable()
                .forEach {
                    it.owner = null;
                }
    }
}
