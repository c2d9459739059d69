/*
 * Holds details of the HTTP request being handled, one copy per thread. Callers fill them with
 * setRequest or withProperties and drop them with clearRequest, which withProperties also calls
 * when its body ends.
 */
package jetbrains.jetpass.core.webr.async

import javax.servlet.http.HttpServletRequest

import jetbrains.jetpass.core.threading.Signal
import jetbrains.jetpass.core.threading.ThreadLocalProperty

object RequestContext {
    /**
     * Passed to every property below; signalling it is how clearRequest reaches all of them at
     * once.
     */
    private val removeSubject = Signal()

    var contextPath: String by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)
    var requestURI: String by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)
    var isSecure: Boolean by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)
    var servletPath: String by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)
    var baseURL: String by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)
    var remoteAddr: String? by ThreadLocalProperty(RequestContext::class.simpleName, removeSubject, null)

    /**
     * Copies five fields from the request; baseURL comes from the caller instead.
     */
    fun setRequest(request: HttpServletRequest, baseURL: String) {
        this.contextPath = request.contextPath
        this.requestURI = request.requestURI
        this.isSecure = request.isSecure
        this.servletPath = request.servletPath
        this.baseURL = baseURL
        this.remoteAddr = request.remoteAddr
    }

    /**
     * Null arguments leave the thread's current value untouched, so withProperties(isSecure =
     * true) { ... } changes only isSecure.
     */
    fun <T> withProperties(contextPath: String? = null, requestURI: String? = null, isSecure: Boolean? = null, servletPath: String? = null, baseURL: String? = null, remoteAddr: String? = null, body: () -> T): T {
        if (contextPath != null) {
            this.contextPath = contextPath
        }
        if (requestURI != null) {
            this.requestURI = requestURI
        }
        if (isSecure != null) {
            this.isSecure = isSecure
        }
        if (servletPath != null) {
            this.servletPath = servletPath
        }
        if (baseURL != null) {
            this.baseURL = baseURL
        }
        if (remoteAddr != null) {
            this.remoteAddr = remoteAddr
        }
        // Runs even if body throws, and clears every property rather than restoring earlier
        // values, so anything setRequest stored before is gone afterwards.
        try {
            return body()
        } finally {
            clearRequest()
        }
    }

    // Drops the current thread's values of all the properties above.
    fun clearRequest() {
        removeSubject.signal()
    }
}
