// Stands in for the sign-in server client's account calls: users and settings.
package jetbrains.jetpass.client.accounts

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.jetpass.client.FieldPartial
import jetbrains.jetpass.client.Filter
import jetbrains.jetpass.client.JetPassClient
import jetbrains.jetpass.rest.dto.InternalSettingsJSON

/**
 * Field selections of accounts.
 */
object Partial {
    enum class User(val field: String) { ID("id") }

    enum class InternalSettings(val field: String) { ID("id"), DEBUG_CATEGORIES("debugCategories") }

    fun user(vararg fields: User): FieldPartial = FieldPartial("total,users(${fields.joinToString(",") { it.field }})")

    fun settings(vararg fields: InternalSettings): FieldPartial = FieldPartial("total,settings(${fields.joinToString(",") { it.field }})")
}

class UserPage(val total: Int?, val users: List<JsonNode>)

class UserClient(private val client: JetPassClient) {
    fun getUserPage(filter: Filter, partial: FieldPartial): UserPage {
        val page = client.get("users", filter.toParameters() + ("fields" to partial.fields))
        return UserPage(page.path("total").takeIf { it.isNumber }?.asInt(), page.path("users").toList())
    }
}

class SettingPage(private val settings: List<Any>) {
    fun getSettings(): List<Any> = settings
}

/**
 * Settings are read as internal settings, the one kind the program asks for.
 */
class SettingClient(private val client: JetPassClient) {
    fun getSettingPage(filter: Filter, partial: FieldPartial): SettingPage {
        val page = client.get("settings", filter.toParameters() + ("fields" to partial.fields))
        return SettingPage(page.path("settings").map { JetPassClient.mapper.treeToValue(it, InternalSettingsJSON::class.java) })
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, J> updateSetting(id: String, setting: J): T = client.post("settings/$id", setting as Any) as T
}
