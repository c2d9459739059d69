/*
 * Looks up the provider pool bean by name through the global service locator.
 */
@file:JvmName("ExternalLinksProviderPoolKt")

package jetbrains.charisma.persistent

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getExternalLinksProviders() : ExternalLinksProviderPool {
    return ServiceLocator.getBean("externalLinksProviders") as ExternalLinksProviderPool
}
