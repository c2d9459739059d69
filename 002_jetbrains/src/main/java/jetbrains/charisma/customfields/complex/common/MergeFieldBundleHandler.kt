package jetbrains.charisma.customfields.complex.common

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * This is resolved from the service locator on every access and never cached.
 */
val mergeFieldBundleHandlers: MergeFieldBundleHandlers
    get() = ServiceLocator.getBean("mergeFieldBundleHandlers") as MergeFieldBundleHandlers
