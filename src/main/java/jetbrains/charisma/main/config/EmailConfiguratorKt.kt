/*
 * Looks up the `emailConfigurator` bean through the service locator, so code outside dependency
 * injection can reach it.
 */
@file:JvmName("EmailConfiguratorKt")

package jetbrains.charisma.main.config

import jetbrains.springframework.configuration.runtime.ServiceLocator

val emailConfigurator: EmailConfigurator get() {
    return ServiceLocator.getBean("emailConfigurator") as EmailConfigurator
}
