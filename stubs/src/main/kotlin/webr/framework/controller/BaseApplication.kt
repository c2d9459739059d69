// Stands in for the web framework's application object: the request and response of this thread, its session fields and cookie fields.
package webr.framework.controller

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.ServletContext
import javax.servlet.http.Cookie
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.servlet.http.HttpSession

object BaseApplication {
    private const val SESSION_BEAN = "webr.framework.controller.BaseApplication.SESSION_BEAN"

    private val request = ThreadLocal<HttpServletRequest>()
    private val response = ThreadLocal<HttpServletResponse>()
    private val startTime = ThreadLocal<Long>()
    private val streamedOutput = ThreadLocal<Boolean>()

    /**
     * Binds the request to this thread until [endRequestProcessing].
     */
    fun startRequestProcessing(request: HttpServletRequest, response: HttpServletResponse) {
        this.request.set(request)
        this.response.set(response)
        startTime.set(System.currentTimeMillis())
        streamedOutput.set(false)
    }

    fun endRequestProcessing() {
        request.remove()
        response.remove()
        startTime.remove()
        streamedOutput.remove()
    }

    /**
     * The request this thread processes; null outside a request.
     */
    fun getRequest() = request.get()

    fun getResponse() = response.get()

    fun isInsideRequestProcessing() = request.get() != null

    fun getStartRequestProcessingTime(): Long? = startTime.get()

    /**
     * Whether the response is written as a stream, which takes no time limit.
     */
    fun getStreamedOutput(): Boolean = streamedOutput.get() == true

    fun setStreamedOutput(streamed: Boolean) {
        streamedOutput.set(streamed)
    }

    fun getServletContext(): ServletContext = request.get()?.servletContext ?: WebLocalScope.getContainer().getContext()

    /**
     * The fields the application keeps in the session, or null when the session has none.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSessionBean(session: HttpSession): MutableMap<String, Any>? = session.getAttribute(SESSION_BEAN) as MutableMap<String, Any>?

    fun getSessionField(name: String): Any? {
        val session = request.get()?.getSession(false) ?: return null
        return getSessionBean(session)?.get(name)
    }

    /**
     * A null value removes the field; a value creates the session when there is none.
     */
    fun setSessionField(name: String, value: Any?) {
        val request = request.get() ?: throw IllegalStateException("No request is processed by this thread")
        if (value == null) {
            request.getSession(false)?.let { getSessionBean(it)?.remove(name) }
            return
        }
        val session = request.getSession(true)
        synchronized(session) {
            val bean = getSessionBean(session) ?: ConcurrentHashMap<String, Any>().also { session.setAttribute(SESSION_BEAN, it) }
            bean[name] = value
        }
    }

    /**
     * The cookie's value converted to the class named by [className] (a string, number or
     * boolean), or null when the request has no such cookie.
     */
    fun getCookieField(name: String, className: String): Any? {
        val value = request.get()?.cookies?.firstOrNull { it.name == name }?.value ?: return null
        return when (className) {
            String::class.java.name -> value
            Integer::class.java.name, Int::class.java.name -> value.toIntOrNull()
            java.lang.Long::class.java.name, Long::class.java.name -> value.toLongOrNull()
            java.lang.Boolean::class.java.name, Boolean::class.java.name -> value.toBoolean()
            else -> throw IllegalArgumentException("Cookie fields of type $className are not supported")
        }
    }

    /**
     * Sets the cookie on the response; a null value removes it. [domainPattern] is the cookie's
     * domain, or null for the request's host only.
     */
    fun setCookieField(name: String, value: Any?, domainPattern: String?) {
        val request = request.get() ?: throw IllegalStateException("No request is processed by this thread")
        val cookie = Cookie(name, value?.toString() ?: "")
        cookie.path = request.contextPath.ifEmpty { "/" }
        cookie.isHttpOnly = true
        cookie.secure = request.isSecure
        if (domainPattern != null) {
            cookie.domain = domainPattern
        }
        cookie.maxAge = if (value == null) 0 else COOKIE_MAX_AGE
        response.get()?.addCookie(cookie)
    }

    private const val COOKIE_MAX_AGE = 60 * 60 * 24 * 30
}
