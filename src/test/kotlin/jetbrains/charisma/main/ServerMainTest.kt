package jetbrains.charisma.main

import com.fasterxml.jackson.databind.ObjectMapper
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ServerMainTest {
    @Test
    fun `server answers REST requests under the API path and stops`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            fun get(path: String) = URL("http://localhost:${server.port}$API_PATH/$path").openConnection() as HttpURLConnection
            assertEquals(404, get("no-such-resource").responseCode)

            val zones = get("admin/settings/timeZones?fields=id,presentation&\$skip=1&\$top=2")
            assertEquals(200, zones.responseCode)
            val json = ObjectMapper().readTree(zones.inputStream)
            assertEquals(2, json.size())
            assertEquals(listOf("\$type", "id", "presentation"), json[0].fieldNames().asSequence().toList())
            assertEquals("Africa/Accra", json[0]["id"].asText())

            assertEquals(400, get("admin/settings/timeZones?fields=id(").responseCode)
        } finally {
            server.stop()
        }
    }
}
