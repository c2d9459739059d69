/*
 * Starts a web server, sets one allowed origin as root and waits until the settings report it,
 * then sends requests with an Origin header to the config endpoint. An allowed origin gets its own
 * value echoed with credentials allowed and methods listed only on a preflight; another origin
 * gets no CORS header until all origins are allowed.
 */
package jetbrains.youtrack.rest

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import jetbrains.charisma.main.API_PATH
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.restSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AllowedOriginsFilterTest {
    @Test
    fun `a request from an allowed origin, preflight or not, gets the CORS headers, from another origin none`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            // Every request carries Access-Control-Request-Method, so only the HTTP method tells a
            // preflight (OPTIONS) from a plain GET; bodies are discarded since only headers are
            // checked.
            fun request(origin: String, method: String = "GET") = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI("http://localhost:${server.port}$API_PATH/config?fields=l10n(locale)"))
                            .method(method, HttpRequest.BodyPublishers.noBody()).header("Origin", origin).header("Access-Control-Request-Method", "POST").build(),
                    HttpResponse.BodyHandlers.discarding()).headers()

            asRoot { restSettings.setAllowedOrigins(listOf("http://example.com:8000")) }
            val deadline = System.currentTimeMillis() + 10_000
            // Polls for up to 10 s until the settings report the new origin, so the requests below
            // don't run before it is in effect.
            while (asRoot { restSettings.allAllowedOrigins }?.contains("example.com:8000") != true && System.currentTimeMillis() < deadline) Thread.sleep(50)

            val allowed = request("http://example.com:8000")
            // The exact origin is echoed back, not a wildcard.
            assertEquals("http://example.com:8000", allowed.firstValue("Access-Control-Allow-Origin").orElse(null))
            assertEquals("true", allowed.firstValue("Access-Control-Allow-Credentials").orElse(null))
            // A plain GET gets no Allow-Methods header even though the request named one.
            assertFalse(allowed.firstValue("Access-Control-Allow-Methods").isPresent)
            assertEquals("POST", request("http://example.com:8000", "OPTIONS").firstValue("Access-Control-Allow-Methods").orElse(null))
            assertFalse(request("http://example.org").firstValue("Access-Control-Allow-Origin").isPresent)

            asRoot { restSettings.allowAllOrigins = true }
            // Once all origins are allowed, the caller's own origin is echoed back, not a
            // wildcard.
            assertEquals("http://example.org", request("http://example.org").firstValue("Access-Control-Allow-Origin").orElse(null))
        } finally {
            server.stop()
        }
    }
}
