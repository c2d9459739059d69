/*
 * Sends each user registration to every injected UserRegistrationHandler in list order. Service
 * and system users go to registerSuperUser and all other users go to register.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.UserRegistrationHandlers
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("userRegistrationHandlers")
class UserRegistrationHandlersImpl : UserRegistrationHandlers {
  companion object : KLogging()

  @Autowired
  lateinit var handlers: List<UserRegistrationHandler>

  override fun register(user: XdUser) {
    val method = if (user.isService || user.isSystem) {
      UserRegistrationHandler::registerSuperUser
    } else {
      UserRegistrationHandler::register
    }
    handlers.forEach {
      try {
        method(it, user)
      } catch (e: Exception) {
        logger.error("User registration handler has failed", e)
        // Rethrowing after logging ends the loop, so handlers after the failing one are not called
        // for this user.
        throw e
      }
    }
  }
}
