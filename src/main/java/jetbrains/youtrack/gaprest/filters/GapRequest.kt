package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import webr.framework.controller.BaseApplication

/**
 * The HTTP request the current thread serves, or null outside a request.
 */
fun getGapRequest(): HttpServletRequest? = BaseApplication.getRequest()

val gapRequest: HttpServletRequest?
    @JvmName("gapRequestOfThread")
    get() = getGapRequest()
