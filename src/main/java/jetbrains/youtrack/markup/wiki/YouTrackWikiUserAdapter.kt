/*
 * Wraps an XdUser so wiki markup can read the user's id, login, full name and profile URL, and can
 * check whether the logged-in user is allowed to see that user.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.wiki.WikiUserAdapter
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull

class YouTrackWikiUserAdapter(val user: XdUser) : WikiUserAdapter {
    override fun getId(): String {
        return user.xdId
    }

    /**
     * Callers that need a link usable outside the current page pass absolute = true. Both branches
     * pass the same user to userProfileService.
     */
    override fun getProfileUrl(absolute: Boolean): String {
        return if (absolute) {
            userProfileService.getAbsoluteProfileUrl(user)
        } else {
            userProfileService.getProfileUrl(user)
        }
    }

    override fun getLogin(): String {
        return user.login
    }

    /**
     * Returns null when the user has no full name, so callers must handle a missing name.
     */
    override fun getFullName(): String? {
        return user.fullName
    }

    /**
     * A user is visible when the current user has READ_USER_BASIC, or is this same user.
     */
    override fun isAccessible(): Boolean {
        return security.hasPermission(xdLoggedInUser, Permission.READ_USER_BASIC) ||
            xdLoggedInUserOrNull == user
    }
}
