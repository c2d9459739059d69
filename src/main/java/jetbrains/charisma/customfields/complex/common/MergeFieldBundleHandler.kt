package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * This is resolved from the service locator on every access and never cached.
 */
val mergeFieldBundleHandlers: MergeFieldBundleHandlers
    get() = ServiceLocator.getBean("mergeFieldBundleHandlers") as MergeFieldBundleHandlers

/**
 * Moves what refers to a bundle of values over to the bundle it is merged into.
 */
interface MergeFieldBundleHandler {
    fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>)
}
