/*
 * Reapplies the whole email configuration whenever the trust storage entity is updated. This
 * rebuilds the SSL socket factory the mail sender gets from the configured key.
 */
package jetbrains.charisma.main.config

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.ssl.XdTrustStorage
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener

import org.springframework.stereotype.Component

@Component
class TrustStorageListener : SelfRegisteredXdListener<XdTrustStorage>() {
    /**
     * The bean is looked up anew on each access instead of being injected.
     */
    private val emailConfigurator: EmailConfigurator
        get() = ServiceLocator.getBean("emailConfigurator") as EmailConfigurator

    override fun updatedAsync(old: XdTrustStorage, current: XdTrustStorage) {
        emailConfigurator.configure()
    }
}
