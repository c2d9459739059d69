/*
 * Exposes a JMX operation that replaces a user's secret with a freshly generated one. It finds the
 * user by id inside a transaction in this bean's container scope. The result is a success or
 * not-found message as a string, not an exception.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tryFindById

import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

@LocalScoped
@ManagedResource(description = "User secrets manager")
@Component("UserSecretManager")
public class UserSecretManager : ContainerAware {

    /**
     * Captured from the web-local scope when the bean is created, and exposed to satisfy
     * ContainerAware.
     */
    public override val container: BeanContainer = WebLocalScope.getContainer()

    @ManagedOperation(description = "regenerate secret for user")
    public fun regenerateSecret(userId: String): String {
        return transactionalInScope {
            // An unknown id gives null rather than throwing, which selects the not-found message.
            val user = XdUser.tryFindById(userId)
            if (user != null) {
                user.secret = SecretGenerationRegistrationHandler.newSecret()
                "Secret for " + userId + " successfully regenerated"
            } else {
                "User not found by " + userId
            }
        }
    }
}
