/*
 * Resolves the application's context path and absolute base URL, taken from the current HTTP
 * request while one is being processed, otherwise from the base URL in the notification settings.
 */
package jetbrains.charisma.service

import java.net.URL

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import org.springframework.stereotype.Service
import webr.framework.controller.BaseApplication

@Service
class YoutrackLocationService {
    fun getContextPath(): String {
        return if (BaseApplication.isInsideRequestProcessing())
            BaseApplication.getRequest().getContextPath()
        else
            URL(XdNotificationsConfig.get().baseUrl).path
    }

    val contextPath: String
        /**
         * The JVM name keeps this getter from clashing with getContextPath() in the class
         * signature.
         */
        @JvmName("contextPathValue") get() = getContextPath()

    val absolutePath
        get(): String =
            if (BaseApplication.isInsideRequestProcessing()) {
                val request = BaseApplication.getRequest()
                "${request.scheme}://${request.serverName}:${request.serverPort}${request.contextPath}"
            } else {
                // Outside a request, a missing base URL fails with IllegalStateException.
                XdNotificationsConfig.get().baseUrl ?: error("Application base url should not be null")
            }

    /**
     * Leading slashes are trimmed, so "/issues" yields "<base>/issues" with one separator.
     */
    fun getAbsoluteUrl(relativeUrl: String) = "$absolutePath/${relativeUrl.trimStart('/')}"
}
