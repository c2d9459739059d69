/*
 * Turns a ParseErrorException raised during a request into an HTTP 400 JSON response. The response
 * carries the exception's message, its field and one ApiError per detailed error. The class is
 * registered both as a JAX-RS provider and as a Spring service.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper

import mu.KLogging

import org.springframework.stereotype.Service

@Provider
@Service
class ParseErrorExceptionMapper : KLogging(), ExceptionMapper<ParseErrorException>, YouTrackGapExceptionMapper {
    override fun toResponse(exception: ParseErrorException): Response {
        return jsonResponse(400).entity(ParseApiErrors(exception.message, exception.field, toApiErrors(exception))).build()
    }

    private fun toApiErrors(exception: ParseErrorException): List<ApiError> {
        // If building the detailed list throws, the failure is logged and an empty list is
        // returned, so the 400 response is still produced without details.
        try {
            return exception.errors.map { er -> ApiError(er.message) }
        } catch (e: Exception) {
            logger.error(e) { "error creating detailed message for ParseErrorException" }
        }
        return emptyList()
    }

    override fun getInterceptedClasses(): Collection<Class<*>> = listOf(ParseErrorException::class.java)
}
