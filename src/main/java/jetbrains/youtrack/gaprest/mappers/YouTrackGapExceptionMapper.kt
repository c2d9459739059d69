package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

/**
 * An exception mapper of the REST API. Besides the exceptions Jersey hands to it, it gets those of
 * its [getInterceptedClasses] that come wrapped in another exception.
 */
interface YouTrackGapExceptionMapper {
    fun getInterceptedClasses(): Collection<Class<*>>

    /**
     * A response of [status] with a JSON body.
     */
    fun jsonResponse(status: Int): Response.ResponseBuilder = Response.status(status).type(JSON_UTF8)

    companion object {
        val JSON_UTF8: MediaType = MediaType.APPLICATION_JSON_TYPE.withCharset(Charsets.UTF_8.name())
    }
}
