package jetbrains.charisma.main

import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ServerMainTest {
    @Test
    fun `server answers HTTP under the API path and stops`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val connection = URL("http://localhost:${server.port}$API_PATH/no-such-resource").openConnection() as HttpURLConnection
            assertEquals(404, connection.responseCode)
        } finally {
            server.stop()
        }
    }
}
