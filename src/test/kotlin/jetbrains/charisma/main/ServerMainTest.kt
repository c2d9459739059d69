/*
 * Starts a server on a free port with a temporary data folder and checks its REST answers under
 * the API path while no licence is installed. It then checks the root's password and a recorded
 * refactoring, and finally the application state after stopping. The finally stops the server
 * again if an assertion fails, so stop runs twice when the test passes.
 */
package jetbrains.charisma.main

import com.fasterxml.jackson.databind.ObjectMapper
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Path
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.PasswordGenerator
import jetbrains.youtrack.refactoring.RefactoringRestoreAllUndeletedProjects
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ServerMainTest {
    @Test
    fun `server answers REST requests under the API path and stops, shutting the application down`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            // Each call opens a new connection; the request is sent when its responseCode or a
            // stream is first read.
            fun get(path: String) = URL("http://localhost:${server.port}$API_PATH/$path").openConnection() as HttpURLConnection
            // Error answers carry their body in the error stream, so that stream is read first and
            // the input stream only when it is null.
            fun json(connection: HttpURLConnection) = ObjectMapper().readTree(connection.errorStream ?: connection.inputStream)

            // no licence is installed: resources answer the licence error, but those it allows
            val blocked = get("admin/settings/timeZones?fields=id")
            assertEquals(403, blocked.responseCode)
            assertEquals("License error", json(blocked)["error"].asText())

            val settings = get("admin/globalSettings?fields=notificationSettings(id)")
            assertEquals(200, settings.responseCode)
            assertEquals("NotificationSettings", json(settings)["notificationSettings"]["\$type"].asText())
            assertEquals(401, get("admin/globalSettings?fields=license(username,error)").responseCode)

            val config = get("config?fields=l10n(locale)")
            assertEquals("en-US", json(config)["l10n"]["locale"].asText())

            // An unclosed parenthesis in the fields parameter is refused with 400.
            assertEquals(400, get("config?fields=l10n(").responseCode)

            val me = get("users/me?fields=login")
            assertEquals(401, me.responseCode)
            assertEquals("unauthorized", json(me)["error"].asText())

            // the root gets no well-known password, and a start's refactoring is not run again
            assertFalse(transactional { PasswordGenerator.matches(XdUser.findUser("root")!!, "root") })
            assertTrue(transactional { RefactoringRestoreAllUndeletedProjects().run { isRefactoringApplied(name) } })

            // The holder is fetched while the server still runs; its state is read only after stop
            // has returned.
            val state = applicationStateHolder
            server.stop()
            assertEquals(ApplicationState.SHUT_DOWN, state.get())
        } finally {
            server.stop()
        }
    }
}
