package jetbrains.charisma.main

import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Runs [block] in a transaction, logged in as the root user of a started server.
 */
fun <T> asRoot(block: () -> T): T = transactional {
    val principals = ServiceLocator.getBean("principalManager") as PrincipalManager
    principals.setTemporaryServerPrincipal(XdUser.findUser("root")!!)
    try {
        block()
    } finally {
        principals.unsetTemporaryServerPrincipal()
    }
}
