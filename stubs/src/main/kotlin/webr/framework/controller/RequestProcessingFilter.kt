// Stands in for the web framework's request entry: binds each request, and the local bean container of its servlet context, to the serving thread.
package webr.framework.controller

import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class RequestProcessingFilter : Filter {
    override fun doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
        if (request !is HttpServletRequest || response !is HttpServletResponse) {
            chain.doFilter(request, response)
            return
        }
        val outerContainer = WebLocalScope.getContainerDontCreate()
        WebLocalScope.setLocalBeanContainer(WebLocalScope.getContainer(request.servletContext))
        BaseApplication.startRequestProcessing(request, response)
        // Form parameters are read into the request here, so that they stay there for handlers
        // that read them after the REST application took its own from the body.
        request.parameterMap
        try {
            chain.doFilter(request, response)
        } finally {
            BaseApplication.endRequestProcessing()
            if (outerContainer != null) WebLocalScope.setLocalBeanContainer(outerContainer) else WebLocalScope.removeLocalBeanContainer()
        }
    }
}
