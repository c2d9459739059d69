/*
 * Looks up the `youtrackJabberConfigurator` bean by name, giving code that is not injected access
 * to the jabber configurator.
 */
@file:JvmName("JabberConfiguratorKt")

package jetbrains.charisma.main.config

import jetbrains.springframework.configuration.runtime.ServiceLocator

val jabberConfigurator: JabberConfigurator get() {
    return ServiceLocator.getBean("youtrackJabberConfigurator") as JabberConfigurator
}
