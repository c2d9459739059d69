/*
 * Request filter that runs before resource matching and sets a fresh GapContext for each request.
 * It registers a closeable, so the context is unset when Jersey closes the request.
 */
package jetbrains.charisma.main

import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.persistent.GapContext
import org.glassfish.jersey.server.CloseableService

@Provider
@PreMatching
@Priority(5000)
class YouTrackContextFilter(@Context val closeableService: CloseableService) : ContainerRequestFilter {
    override fun filter(context: ContainerRequestContext) {
        ContextProvider.setContext(GapContext())
        // Cleanup waits until the request closes rather than running when this filter returns.
        closeableService.add { ContextProvider.unsetContext() }
    }
}
