// Stands in for the web framework's security navigator: logs a principal in through the principal manager.
package jetbrains.mps.webr.userManagement.runtime

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component("securityNavigator")
class SecurityNavigator {
    private val principalManager: PrincipalManager
        get() = ServiceLocator.getBean("principalManager") as PrincipalManager

    /**
     * Makes [principal] the session's principal; [rememberMe] also keeps it in the client cookie.
     */
    fun login(principal: Any, rememberMe: Boolean) {
        principalManager.setServerPrincipal(principal)
        if (rememberMe) {
            principalManager.setClientPrincipal(principal)
        }
    }
}
