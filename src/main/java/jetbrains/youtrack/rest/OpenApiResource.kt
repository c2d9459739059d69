/*
 * Serves the OpenAPI description of the REST API as indented JSON at openapi.json, and skips
 * authentication for this path. A SwaggerGenerator, created lazily on first use, produces the
 * model, and the base URL it gets is rebuilt from each incoming request.
 */
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import io.swagger.v3.core.util.ObjectMapperFactory
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.gaprest.doc.model.generator.SwaggerGenerator
import jetbrains.youtrack.gaprest.filters.AuthIgnored
import org.springframework.stereotype.Component

@AuthIgnored
@Path("openapi.json")
@Component
class OpenApiResource : Resource<Entity> {

    @Context
    private lateinit var request: HttpServletRequest

    /**
     * Lazy, so the application version is read on first request. The license link depends on
     * whether this is the hosted edition.
     */
    private val generator: SwaggerGenerator by lazy {
        SwaggerGenerator(centralManager.appicationVersion,
                "YouTrack REST API",
                "YouTrack issue tracking and project management system",
                if (ConfigurationUtil.isYoutrackHosted)
                    "https://www.jetbrains.com/legal/agreements/youtrack_incloud.html"
                else
                    "https://www.jetbrains.com/youtrack/buy/license.html")
    }
    private val objectMapper: ObjectMapper = run {
        val mapper = ObjectMapperFactory.buildStrictGenericObjectMapper()
        mapper.enable(SerializationFeature.INDENT_OUTPUT)
        mapper
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Response =
            Response.ok(objectMapper.writeValueAsString(
                    generator.generate(request.scheme + "://" + request.serverName +
                            ":" + request.serverPort + request.contextPath))).build()

}
