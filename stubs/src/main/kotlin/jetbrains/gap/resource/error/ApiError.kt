// Stands in for the REST library's JSON error body.
package jetbrains.gap.resource.error

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body of an error answer: `error` (a code), `error_description` (for users),
 * `error_developer_message`, `error_field` and nested `error_children`.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
open class ApiError(
        @get:JsonProperty("error") val code: String,
        @get:JsonProperty("error_description") val userMessage: String?,
        @get:JsonProperty("error_developer_message") val developerMessage: String? = null,
        @get:JsonProperty("error_field") val field: String? = null,
        @get:JsonProperty("error_children") val children: Iterable<ApiError>? = null
) {
    constructor(message: String?) : this("error", message)
}
