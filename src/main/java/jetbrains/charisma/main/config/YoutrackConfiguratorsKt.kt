/*
 * Looks up the `youtrackConfigurators` bean by name, so non-injected code can trigger all
 * configuration steps.
 */
@file:JvmName("YoutrackConfiguratorsKt")

package jetbrains.charisma.main.config

import jetbrains.springframework.configuration.runtime.ServiceLocator

val youtrackConfigurators: YoutrackConfigurators get() {
    return ServiceLocator.getBean("youtrackConfigurators") as YoutrackConfigurators
}
