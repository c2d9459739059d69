@file:JvmName("WikiProcessorKt")

package jetbrains.youtrack.markup

import jetbrains.charisma.persistent.getCachedValue
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.persistent.LogoProvider
import webr.framework.controller.BaseApplication
import webr.framework.url.UrlUtil

/**
 * Both branches share one cache key, so the stored value does not record which source produced it.
 */
internal fun getBaseUrlTxnCacheable(): String? {
    return getCachedValue("CharismaWikiProcessor_baseUrl") {
        // outside of a request, fall back to the configured notifications base URL
        if (BaseApplication.isInsideRequestProcessing()) {
            UrlUtil.getRootURI()
        } else {
            xdNotificationsConfig.baseUrl
        }
    }
}

internal fun getLogoUrlTxnCacheable(): String? = getCachedValue("xdApplicationMetaData.logoUrl") { getBean<LogoProvider>().logoUrl }

// bean name is the simple class name with a lower-case first letter
private inline fun <reified T> getBean(): T {
    val name = T::class.java.simpleName
    // For LogoProvider this looks up "logoProvider".
    return ServiceLocator.getBean("${name.take(1).toLowerCase()}${name.drop(1)}") as T
}
