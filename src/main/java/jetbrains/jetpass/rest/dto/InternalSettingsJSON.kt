package jetbrains.jetpass.rest.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import jetbrains.jetpass.api.settings.InternalSettings

/**
 * The JSON form of [InternalSettings], as the sign-in server's REST API reads and writes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class InternalSettingsJSON : InternalSettings {
    override var id: String = ""
    override var debugCategories: List<String>? = null
}
