/*
 * Blocks renaming or removing the user whose login is guest, compared case-insensitively. It does
 * this by throwing a constraints validation exception from the listener's before-constraints
 * hooks, with a localized message naming the user.
 */
package jetbrains.charisma.service

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class PredefinedUserChangesListener : SelfRegisteredXdListener<XdUser>() {

    override fun updatedSyncBeforeConstraints(old: XdUser, current: XdUser) {
        // Only a change to login is checked, so other edits to the guest user pass.
        if (old.hasChanges(XdUser::login)) {
            checkCanUpdateUser(old, localizer.localizedMsg("User.Renaming_{user_name}_is_prohibited", old.getOldValue(XdUser::login)))
        }
    }

    override fun removedSyncBeforeConstraints(removed: XdUser) {
        checkCanUpdateUser(removed, localizer.localizedMsg("User.Removing_{user_name}_is_prohibited", removed.getOldValue(XdUser::login)))
    }

    private fun checkCanUpdateUser(user: XdUser, errorMessage: String) {
        // The login before the change is compared, so renaming "Guest" to "admin" throws, while
        // renaming another user to "guest" is not blocked here.
        if (user.getOldValue(XdUser::login).equals("guest", ignoreCase = true)) {
            throw ConstraintsValidationException(UserConstraintValidationException(errorMessage))
        }
    }
}
