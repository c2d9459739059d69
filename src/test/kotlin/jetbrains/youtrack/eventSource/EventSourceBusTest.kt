/*
 * Starts a web server on a free port, behind the past-licence-filter path, makes an issue and gets
 * a subscription ticket for it, then opens an event stream with that ticket on a pool thread. The
 * main thread waits until the bus counts a connection, changes the issue as root, and expects the
 * stream's first event to name the change and the issue. A second stream with the same ticket must
 * get 401.
 */
package jetbrains.youtrack.eventSource

import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import jetbrains.charisma.main.PAST_LICENCE_FILTER
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.main.issue
import jetbrains.charisma.main.newIssue
import jetbrains.charisma.main.servePastLicenceFilter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EventSourceBusTest {
    @Test
    fun `a stream opened with a ticket gets the changes of its issue made by another request, and the ticket is used up`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.servePastLicenceFilter()
        server.start()
        try {
            val id = newIssue("""{"summary":"watched"}""")
            val ticket = asRoot { issue(id).sseSubscription.ticket }
            fun stream() = URL("http://localhost:${server.port}$PAST_LICENCE_FILTER/eventSourceBus?ticket=$ticket").openConnection() as HttpURLConnection

            val events = CompletableFuture.supplyAsync {
                // A blank line ends a server-sent event, so this reads only the first event and
                // then closes the stream.
                stream().inputStream.bufferedReader().use { it.lineSequence().takeWhile { line -> line.isNotEmpty() }.toList() }
            }
            val deadline = System.currentTimeMillis() + 10_000
            // Changes made before the stream is registered would not reach it, so this polls for
            // up to 10 s; on timeout the test goes on and fails at the get below.
            while (eventSourceBus.getConnectionsCount() == 0L && System.currentTimeMillis() < deadline) Thread.sleep(50)
            asRoot { issue(id).summary = "changed" }
            // get throws TimeoutException if no event arrives within 10 s.
            assertEquals(listOf("event: MODIFY", "data: $id"), events.get(10, TimeUnit.SECONDS))

            assertEquals(401, stream().responseCode)
        } finally {
            server.stop()
        }
    }
}
