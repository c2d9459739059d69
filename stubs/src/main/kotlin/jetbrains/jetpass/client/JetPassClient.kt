// Stands in for the client of an outside sign-in server: JSON over HTTP to its REST API, refusing every call while no server is configured.
package jetbrains.jetpass.client

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jetbrains.jetpass.client.accounts.SettingClient
import jetbrains.jetpass.client.accounts.UserClient

/**
 * A search for items: a query in the server's query language and a page.
 */
class Filter {
    var query: String? = null
        private set
    var skip: Int? = null
    var top: Int? = null

    fun query(query: String): Filter = also { this.query = query }

    internal fun toParameters() = listOfNotNull(query?.let { "query" to it }, skip?.let { "\$skip" to "$it" }, top?.let { "\$top" to "$it" })
}

/**
 * The fields the server returns, in its `fields` syntax.
 */
open class FieldPartial(val fields: String)

class ServerNotConfiguredException : IllegalStateException("No sign-in server is configured")

/**
 * [serverUrl] is the server's REST API root (e.g. "https://host/hub/api/rest"), or null when the
 * program is connected to no such server; [token] gives the bearer token of each call.
 */
class JetPassClient(val serverUrl: String?, private val token: () -> String? = { null }) {
    val userClient = UserClient(this)
    val settingsClient = SettingClient(this)
    val featureClient = HubFeatureClient(this)

    val isConfigured: Boolean
        get() = !serverUrl.isNullOrBlank()

    fun get(path: String, parameters: List<Pair<String, String>> = emptyList()): JsonNode = call("GET", path, parameters, null)

    fun post(path: String, body: Any, parameters: List<Pair<String, String>> = emptyList()): JsonNode = call("POST", path, parameters, body)

    private fun call(method: String, path: String, parameters: List<Pair<String, String>>, body: Any?): JsonNode {
        val root = serverUrl?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: throw ServerNotConfiguredException()
        val query = parameters.joinToString("&") { (k, v) -> "${enc(k)}=${enc(v)}" }
        val connection = URL("$root/${path.trimStart('/')}" + if (query.isEmpty()) "" else "?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            token()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { mapper.writeValue(it, body) }
            }
            val status = connection.responseCode
            if (status >= 400) {
                throw IllegalStateException("$method $path failed with HTTP $status: ${connection.errorStream?.reader()?.readText()}")
            }
            return connection.inputStream.use { mapper.readTree(it) } ?: mapper.createObjectNode()
        } finally {
            connection.disconnect()
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8.name())

    companion object {
        val mapper = ObjectMapper()
    }
}

class HubFeature(val id: String, val key: String, val enabled: Boolean)

class HubFeaturePage(val hubfeatures: List<HubFeature>)

/**
 * The server's feature switches.
 */
class HubFeatureClient(private val client: JetPassClient) {
    fun getHubFeaturePage(): HubFeaturePage {
        val page = client.get("hubfeatures", listOf("fields" to "hubfeatures(id,key,enabled)"))
        return HubFeaturePage(page.path("hubfeatures").map { HubFeature(it.path("id").asText(), it.path("key").asText(), it.path("enabled").asBoolean()) })
    }

    fun updateHubFeature(id: String, feature: Any): JsonNode = client.post("hubfeatures/$id", feature)
}
