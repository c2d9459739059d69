package jetbrains.youtrack.core.user

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Sets up what a new user needs besides the user itself (profile, saved searches, secrets …).
 */
interface UserRegistrationHandlers {
    fun register(user: XdUser)
}

val userRegistrationHandlers: UserRegistrationHandlers
    get() = ServiceLocator.getBean("userRegistrationHandlers") as UserRegistrationHandlers
