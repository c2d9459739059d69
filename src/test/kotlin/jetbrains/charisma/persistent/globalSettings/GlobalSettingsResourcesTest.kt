/*
 * Runs the global-settings resources inside one web server that serves both tests, with the
 * resource classes called directly rather than over HTTP. Each asynchronous resource method gets a
 * proxy AsyncResponse that completes a future with whatever the method resumes with, and the test
 * waits on that future. The e-mail check starts a small SMTP responder on a daemon thread that
 * records the whole conversation, so the assertions can inspect the envelope and message text the
 * server really sent.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.databind.ObjectMapper
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.Response
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.gap.resource.json.EntityJsonWriter
import jetbrains.gap.resource.json.GapRequest
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.rest.JacksonObjectMapperProvider
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import kotlin.concurrent.thread

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GlobalSettingsResourcesTest {
    private lateinit var server: WebServer

    @BeforeAll
    fun start(@TempDir data: Path) {
        // Port 0 takes any free port; the temporary folder becomes the data folder whose free
        // space the limitations test reads.
        server = WebServer("localhost", 0, data.toFile())
        server.start()
    }

    @AfterAll
    fun stop() = server.stop()

    /** What the suspended request is resumed with: a response's entity as JSON text, or the error. */
    private fun suspended(answer: CompletableFuture<Any?>) = Proxy.newProxyInstance(AsyncResponse::class.java.classLoader, arrayOf(AsyncResponse::class.java)) { _, method, args ->
        if (method.name == "resume") {
            // resume gets one argument here: a Response when the call succeeds, or the thrown
            // error when it fails.
            val value = args[0]
            // A Response's entity is serialized with the mapper from JacksonObjectMapperProvider,
            // so the test sees the JSON text a client would get; anything else, such as a
            // BadRequestException, is stored unchanged.
            answer.complete(if (value is Response) JacksonObjectMapperProvider().getContext(null).writeValueAsString(value.entity) else value)
        }
        // Every proxied method returns true, but only resume completes the future.
        true
    } as AsyncResponse

    /**
     * A getter, so each use builds a new POST request against a local base URI.
     */
    private val request get() = ContainerRequest(URI("http://localhost/"), URI("http://localhost/api"), "POST", null, MapPropertiesDelegate(), null)

    @Test
    fun `a test e-mail goes to the SMTP server of the settings, and a test Jabber message finds no client`() {
        // Binds a free port, which is then written into the e-mail settings as the SMTP port.
        val smtp = ServerSocket(0)
        val mail = CompletableFuture<String>()
        // A daemon thread keeps a server that never connects from holding the JVM open; it accepts
        // exactly one connection, and use closes the socket when the session ends.
        thread(isDaemon = true) { smtp.accept().use { mail.complete(smtpSession(it)) } }
        val answer = CompletableFuture<Any?>()
        asRoot {
            val settings = GlobalSettings().notificationSettings.emailSettings
            // The settings are read through PojoReader as a request body would be, which turns on
            // anonymous delivery to the local socket.
            settings.updateFrom(PojoReader.readEntity(ObjectMapper().readTree(
                    """{"isEnabled":true,"host":"localhost","port":${smtp.localPort},"from":"tracker@example.com","anonymous":true}"""), EmailSettings::class.java))
            // The resource answers through the proxy, so answer receives the response entity as
            // JSON text.
            EmailSettingsResource(settings).sendTestEmail(suspended(answer), EmailTestData().apply { testEmail = "someone@example.com" }, request)
        }
        // Waits up to 30 seconds for the resource's answer, whose succeeded flag must be true.
        assertTrue(ObjectMapper().readTree(answer.get(30, SECONDS) as String)["succeeded"].asBoolean())
        val sent = mail.get(30, SECONDS)
        // The recorded client lines include the envelope recipient, the subject header and the
        // HTML body addressed to root, the user the call ran as.
        assertTrue(sent.contains("RCPT TO:<someone@example.com>"))
        assertTrue(sent.contains("Subject: Test message"))
        assertTrue(sent.contains("<p>Hello, root!</p>"))

        val jabber = CompletableFuture<Any?>()
        asRoot {
            val settings = GlobalSettings().notificationSettings.jabberSettings
            JabberSettingsResource(settings).sendTestJabberMessage(suspended(jabber), JabberTestData().apply { testJabberAccount = "someone@example.com" }, request)
        }
        // Without an XMPP client the resource resumes with a BadRequestException, which the proxy
        // passes through unchanged.
        assertEquals("Jabber messages cannot be sent: this server has no XMPP client", (jabber.get(30, SECONDS) as BadRequestException).message)
    }

    @Test
    fun `the limitations are read with the free space of the data folder, and each time zone is listed once`() {
        // Only timeToExhaustDisk is requested, so the JSON holds just the type marker and that one
        // field.
        val fields = GapRequest.parse(MultivaluedHashMap(mapOf("fields" to "timeToExhaustDisk")))
        assertEquals("""{"${'$'}type":"Limitations","timeToExhaustDisk":0}""", asRoot { EntityJsonWriter.toJsonString(GlobalSettings().limitations, fields) })
        assertTrue(asRoot { GlobalSettings().limitations.getUsableSpace() } > 0)

        // Comparing with distinct() fails if any zone id appears twice.
        val zones = TimeZonesResource().getAll().map { it.id }.toList()
        assertEquals(zones.distinct(), zones)
        assertTrue("Asia/Kolkata" in zones)
    }

    /**
     * Plays the server side of one SMTP session and returns every line the client sent, each
     * followed by a newline. Commands get 250, DATA gets 354 and then silence until a line of a
     * single dot ends the message with 250, and QUIT gets 221 and ends the loop, as does the end
     * of the stream.
     */
    private fun smtpSession(socket: Socket): String {
        val input = socket.getInputStream().bufferedReader()
        val output = socket.getOutputStream().bufferedWriter()
        // SMTP replies end in CRLF, and flushing after each one lets the client read it at once.
        fun reply(line: String) = output.apply { write(line + "\r\n"); flush() }
        val text = StringBuilder()
        var data = false
        // The greeting goes first, because the client waits for it before sending any command.
        reply("220 localhost")
        while (true) {
            // readLine returns null once the client closes the connection, which ends the session.
            val line = input.readLine() ?: break
            text.append(line).append('\n')
            when {
                // Lines of the message body are recorded but not answered.
                data -> if (line == ".") { data = false; reply("250 OK") }
                // The true argument makes the command match case-insensitive.
                line.startsWith("DATA", true) -> { data = true; reply("354 Go on") }
                line.startsWith("QUIT", true) -> { reply("221 Bye"); break }
                else -> reply("250 OK")
            }
        }
        return text.toString()
    }
}
