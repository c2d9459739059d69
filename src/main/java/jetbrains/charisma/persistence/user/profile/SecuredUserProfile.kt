/*
 * A profile contract that ties read and update permission to the owning user. Access checks ask
 * userProfileService whether READ or UPDATE is allowed on that user.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

interface SecuredUserProfile : UserProfile, Secured {

    val user: XdUser

    /**
     * Runs a change and turns an UnsupportedOperationException into a localized bad-request error,
     * so an edit to an immutable profile is rejected rather than failing as a server error.
     */
    fun processChanges(action: () -> Unit) {
        try {
            action()
        } catch (e: UnsupportedOperationException) {
            throw LocalizedBadRequestException("UserProfile.cant_update_immutable_profile")
        }
    }

    override fun canAccess(): Boolean {
        return userProfileService.isProfileAccessible(Operation.READ, user)
    }

    override fun canUpdate(): Boolean {
        return userProfileService.isProfileAccessible(Operation.UPDATE, user)
    }
}
