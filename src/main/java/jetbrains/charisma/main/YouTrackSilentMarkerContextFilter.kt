/*
 * Marks requests as silent when their muteUpdateNotifications query parameter equals "true",
 * setting the unsafe silent flag and adding the silent apply-event marker before resource
 * matching. The response side clears both for each response it handles, including responses to
 * requests that never set them.
 */
package jetbrains.charisma.main

import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.ext.Provider

import jetbrains.charisma.persistent.silentApplyEventMarker
import unnamed.unsafeSilentMarkerProvider

@Provider
@PreMatching
@Priority(1999)
class YouTrackSilentMarkerContextFilter : ContainerResponseFilter, ContainerRequestFilter {

  companion object {
    const val SILENT_PARAM_NAME = "muteUpdateNotifications"
  }

  override fun filter(requestContext: ContainerRequestContext?) {
    if (requestContext?.uriInfo?.queryParameters?.getFirst(SILENT_PARAM_NAME) == "true") {
      unsafeSilentMarkerProvider.setSilentUnsafe(true)
      silentApplyEventMarker.add()
    }
  }

  override fun filter(requestContext: ContainerRequestContext?, responseContext: ContainerResponseContext?) {
    // Runs regardless of the parameter, so clearing must be harmless when nothing was set.
    silentApplyEventMarker.remove()
    unsafeSilentMarkerProvider.setSilentUnsafe(false)
  }

}
