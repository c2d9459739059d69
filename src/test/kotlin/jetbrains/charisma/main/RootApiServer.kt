package jetbrains.charisma.main

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.annotation.Priority
import javax.ws.rs.Priorities
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import org.junit.jupiter.api.Assertions.assertEquals

/**
 * A server that also serves the REST resources and providers of its start again past the licence
 * filter, each request as root: for tests of jobs over HTTP behind the licence gate.
 */
class RootApiServer(data: File) {
    private val server = WebServer("localhost", 0, data)

    init {
        server.servePastLicenceFilter(AsRootFilter::class.java)
    }

    fun start() = server.start()

    fun stop() = server.stop()

    /**
     * The JSON answer to [method] of [path] (with the JSON [body]), which must be 200.
     */
    fun call(method: String, path: String, body: String? = null): JsonNode {
        val connection = URL("http://localhost:${server.port}$PAST_LICENCE_FILTER/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Accept", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream)?.reader()?.readText()
        assertEquals(200, status, "$method $path: $text")
        return ObjectMapper().readTree(text)
    }

    @PreMatching
    @Priority(Priorities.AUTHENTICATION)
    class AsRootFilter : ContainerRequestFilter, ContainerResponseFilter {
        private val principals get() = ServiceLocator.getBean("principalManager") as PrincipalManager

        override fun filter(request: ContainerRequestContext) = principals.setTemporaryServerPrincipal(transactional { XdUser.findUser("root") })

        override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
            principals.unsetTemporaryServerPrincipal()
        }
    }
}
