package jetbrains.charisma.user

import jetbrains.youtrack.api.user.UserAnonymizationService
import jetbrains.youtrack.config.ringUrls
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.avatarUrl
import org.springframework.stereotype.Component

@Component("userAnonymizationService")
open class UserAnonymizationServiceImpl : UserAnonymizationService {
    override fun getAnonymousLogin(user: XdUser): String {
        // A localized prefix plus the suffix, so the same login always yields the same anonymous
        // name.
        return localizer.localizedMsg("UserAnonymizationServiceImpl.login") + getNameSuffix(user)
    }

    override fun getAnonymousFullName(user: XdUser): String {
        return localizer.localizedMsg("UserAnonymizationServiceImpl.fullName") + getNameSuffix(user)
    }

    open fun getAnonymousAvatarUrl(user: XdUser): String {
        return ringUrls.getDefaultAvatarUrl("??${getNameSuffix(user)}")
    }

    override fun getAvatarUrlOrAnonymize(user: XdUser): String {
        return if (shouldAnonymize(user)) getAnonymousAvatarUrl(user) else user.avatarUrl
    }

    open fun getAbsoluteAvatarUrlOrAnonymize(user: XdUser): String {
        return if (shouldAnonymize(user))
            ringUrls.getAbsoluteDefaultAvatarUrl("??${getNameSuffix(user)}")
        else
            ringUrls.getAbsoluteHubUserAvatarUrl(user)
    }

    /**
     * With no logged-in viewer, the user is not anonymized.
     */
    override fun shouldAnonymize(user: XdUser, loggedInUser: XdUser?): Boolean {
        return if (loggedInUser == null) {
            false
        } else !user.isAccessible(Operation.READ_BASIC, loggedInUser)
    }

    private fun getNameSuffix(user: XdUser): Int {
        // Taking the remainder before abs keeps the result in 0..9999. For example, a hashCode of
        // -123456 gives -3456, which becomes 3456.
        return Math.abs(user.login.hashCode() % 10000)
    }
}
