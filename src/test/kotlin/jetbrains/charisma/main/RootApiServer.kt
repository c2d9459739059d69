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
 * filter, each request as the user its [LOGIN] header names (root unless [call] is told otherwise):
 * for tests of jobs over HTTP behind the licence gate.
 */
class RootApiServer(data: File) {
    private val server = WebServer("localhost", 0, data)

    init {
        server.servePastLicenceFilter(AsUserFilter::class.java)
    }

    fun start() = server.start()

    fun stop() = server.stop()

    /**
     * The JSON answer to [method] of [path] (with the JSON [body]) as [login], which must have the
     * [status]; [accept] null sends the client's own Accept header.
     */
    fun call(method: String, path: String, body: String? = null, status: Int = 200, login: String = "root", accept: String? = "application/json"): JsonNode {
        val connection = open(path, login)
        connection.requestMethod = method
        connection.readTimeout = 60_000
        accept?.let { connection.setRequestProperty("Accept", it) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val text = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)?.reader()?.readText()
        assertEquals(status, connection.responseCode, "$method $path: $text")
        return ObjectMapper().readTree(text.orEmpty())
    }

    /**
     * The status and text of a GET of [path] with the HTTP [range] header.
     */
    fun get(path: String, range: String): Pair<Int, String> {
        val connection = open(path, "root")
        connection.setRequestProperty("Range", range)
        return connection.responseCode to connection.inputStream.reader().readText()
    }

    private fun open(path: String, login: String) =
            (URL("http://localhost:${server.port}$PAST_LICENCE_FILTER/$path").openConnection() as HttpURLConnection)
                    .apply { setRequestProperty(LOGIN, login) }

    @PreMatching
    @Priority(Priorities.AUTHENTICATION)
    class AsUserFilter : ContainerRequestFilter, ContainerResponseFilter {
        private val principals get() = ServiceLocator.getBean("principalManager") as PrincipalManager

        override fun filter(request: ContainerRequestContext) = principals.setTemporaryServerPrincipal(transactional { XdUser.findUser(request.getHeaderString(LOGIN)) })

        override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
            principals.unsetTemporaryServerPrincipal()
        }
    }

    companion object {
        const val LOGIN = "X-Login"
    }
}
