/*
 * Maps a failure to a response by walking the exception and its causes, outermost first. At each
 * level, another mapper bean that intercepts that class wins; otherwise own() answers if it knows
 * the class. Only when no level matches does the call log the error and answer 500.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.gap.resource.error.ApiError
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.gaprest.exception.LocalizedRestException
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Turns every failure of a REST call into a JSON error body: the program's localized exceptions,
 * the JAX-RS ones with their status, broken data constraints and logic errors as bad requests, and
 * anything else as a server error. An exception wrapped in another goes to the mapper that
 * intercepts its class.
 */
@Provider
@Component
class RestExceptionMapper : ExceptionMapper<Throwable>, YouTrackGapExceptionMapper {
    override fun getInterceptedClasses(): Collection<Class<*>> = listOf(LocalizedRestException::class.java,
            WebApplicationException::class.java, ConstraintsValidationException::class.java,
            DataIntegrityViolationException::class.java, LogicException::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun toResponse(exception: Throwable): Response {
        for (e in causes(exception)) {
            // A mapper that intercepts a cause takes precedence over this class's own handling of
            // that same cause, and excluding this instance keeps the loop from handing the
            // exception back to itself.
            val mapper = mappers.firstOrNull { m -> m !== this && m.getInterceptedClasses().any { it.isInstance(e) } }
            if (mapper != null) return (mapper as ExceptionMapper<Throwable>).toResponse(e)
            own(e)?.let { return it }
        }
        // Reached only when no level of the chain was mapped; the body uses the outer exception's
        // message, or its class's simple name when the message is null.
        logger.error(exception) { "REST call failed" }
        return jsonResponse(500).entity(ApiError("server_error", exception.message ?: exception.javaClass.simpleName)).build()
    }

    /**
     * Order matters: the localized exceptions also extend WebApplicationException, so they must
     * match first to keep their code, localized message and field.
     */
    private fun own(e: Throwable): Response? = when (e) {
        is LocalizedRestException -> jsonResponse(e.status.statusCode).entity(ApiError(e.code, (e as Throwable).message, null, e.field)).build()
        is WebApplicationException -> e.response.let { response ->
            if (response.hasEntity()) response
            else Response.fromResponse(response).type(YouTrackGapExceptionMapper.JSON_UTF8).entity(ApiError(codeOf(response.statusInfo), e.message)).build()
        }
        is ConstraintsValidationException -> jsonResponse(400).entity(ApiError("constraint_violation", e.displayMessage, e.message)).build()
        is DataIntegrityViolationException -> jsonResponse(400).entity(ApiError("constraint_violation", e.displayMessage ?: e.message, e.message)).build()
        is LogicException -> jsonResponse(400).entity(ApiError("bad_request", e.message)).build()
        else -> null
    }

    /**
     * For example, the reason phrase "Not Found" gives the code "not_found".
     */
    private fun codeOf(status: Response.StatusType) = status.reasonPhrase.lowercase().replace(' ', '_')

    /**
     * Outermost exception first; the chain stops at a null cause or at an exception that names
     * itself as its cause.
     */
    private fun causes(exception: Throwable) = generateSequence(exception) { e -> e.cause?.takeIf { it !== e } }

    private val mappers: Collection<YouTrackGapExceptionMapper>
        get() = ServiceLocator.getBeansOfType(YouTrackGapExceptionMapper::class.java).values

    companion object : KLogging()
}
