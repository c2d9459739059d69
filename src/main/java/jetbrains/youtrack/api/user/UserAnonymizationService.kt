package jetbrains.youtrack.api.user

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull

/**
 * Hides who a user is from those not allowed to see it: they get a made-up login, name and avatar.
 */
interface UserAnonymizationService {
    /**
     * Whether [loggedInUser] may not see who [user] is.
     */
    fun shouldAnonymize(user: XdUser, loggedInUser: XdUser?): Boolean

    fun shouldAnonymize(user: XdUser) = shouldAnonymize(user, xdLoggedInUserOrNull)

    fun getAnonymousLogin(user: XdUser): String

    fun getAnonymousFullName(user: XdUser): String

    fun getAvatarUrlOrAnonymize(user: XdUser): String

    fun getLoginOrAnonymize(user: XdUser): String = if (shouldAnonymize(user)) getAnonymousLogin(user) else user.login

    fun getFullNameOrAnonymize(user: XdUser): String = if (shouldAnonymize(user)) getAnonymousFullName(user) else user.visibleName
}

val userAnonymizationService: UserAnonymizationService
    get() = ServiceLocator.getBean("userAnonymizationService") as UserAnonymizationService
