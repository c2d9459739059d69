package jetbrains.charisma.plugin

import jetbrains.charisma.user.NotificationsUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

interface UserProfileService {

    fun isProfileAccessible(operation: Operation, user: XdUser): Boolean

    /**
     * User profile url relative to ytUrl
     */
    fun getProfileUrl(user: XdUser): String

    /**
     * Use it when you are sure that result should be relative.
     * Please explain the reason if you use it.
     */
    fun getRelativeProfileUrl(user: XdUser): String

    /**
     * Avoid using it. It should be used in very rare case.
     * Use [UserProfileService.getRelativeProfileUrl] in other cases
     */
    fun getAbsoluteProfileUrl(user: XdUser): String

    /**
     * Not available for anonymous users
     */
    fun getNotificationProfileUrl(user: XdUser): String

    /**
     * This getter and getDisplayUserProfile take a nullable user, while the other profile getters
     * require one.
     */
    fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile

    fun getDisplayUserProfile(user: XdUser?): DisplayUserProfile

    fun getIssuesListUserProfile(user: XdUser): IssuesListUserProfile

    fun getNotificationsProfile(user: XdUser): NotificationsUserProfile

    /**
     * Returns the per-user search request, which owns the saved queries and the detail level.
     */
    fun getSearchRequest(user: XdUser): UserSearchRequest

    companion object {
        /**
         * 1000 times 60 gives 60000, which is one minute if read as milliseconds.
         */
        const val DEFAULT_CLEANUP_INTERVAL = 1000L * 60
    }
}
