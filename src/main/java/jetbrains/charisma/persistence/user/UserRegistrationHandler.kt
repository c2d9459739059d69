package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A handler that throws stops every handler after it from running.
 */
interface UserRegistrationHandler {

  /**
   * Called for each registered user that is neither a service nor a system user
   */
  fun register(user: XdUser)

  /**
   * Called instead of [register] for service and system users
   */
  fun registerSuperUser(superUser: XdUser)
}
