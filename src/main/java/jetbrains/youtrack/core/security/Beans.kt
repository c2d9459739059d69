/*
 * Top-level accessors that fetch the security beans from the service locator on each read, and
 * give the current principal as an Entity or as an XdUser.
 */
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd

val security: Security
    get() = ServiceLocator.getBean("youtrackSecurityInternal") as Security

fun getPrincipalManager(): PrincipalManager = ServiceLocator.getBean("principalManager") as PrincipalManager

val principalManager: PrincipalManager
    @JvmName("principalManagerBean")
    get() = getPrincipalManager()

/**
 * The entity of the user the current request or job runs for, if any.
 */
fun getLoggedInUserOrNull(): Entity? = principalManager.principal as? Entity

val loggedInUserOrNull: Entity?
    @JvmName("loggedInUserOrNullValue")
    get() = getLoggedInUserOrNull()

/**
 * Null both when there is no principal and when the principal is not an Entity.
 */
fun getXdLoggedInUserOrNull(): XdUser? = getLoggedInUserOrNull()?.toXd()

val xdLoggedInUserOrNull: XdUser?
    @JvmName("xdLoggedInUserOrNullValue")
    get() = getXdLoggedInUserOrNull()
