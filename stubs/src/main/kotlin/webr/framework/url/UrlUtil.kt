// Stands in for the web framework's URL functions.
package webr.framework.url

import webr.framework.controller.BaseApplication

object UrlUtil {
    /**
     * The application's root URL as the current request reached it: scheme, host, port (when not
     * the scheme's default) and context path, without a trailing slash.
     */
    fun getRootURI(): String {
        val request = BaseApplication.getRequest() ?: throw IllegalStateException("No request is processed by this thread")
        val defaultPort = (request.scheme == "http" && request.serverPort == 80) || (request.scheme == "https" && request.serverPort == 443)
        val port = if (defaultPort || request.serverPort <= 0) "" else ":${request.serverPort}"
        return "${request.scheme}://${request.serverName}$port${request.contextPath}"
    }
}
