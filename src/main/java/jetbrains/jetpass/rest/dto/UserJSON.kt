/*
 * A user named by id or login. Unknown JSON members are ignored, and projectRoles is always empty
 * and left out of JSON.
 */
package jetbrains.jetpass.rest.dto

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.security.ProjectRole

@JsonIgnoreProperties(ignoreUnknown = true)
class UserJSON : User {
    override var id: String? = null
    var login: String? = null
    var name: String? = null
    var banned: Boolean? = null

    @get:JsonIgnore
    override val projectRoles: Iterable<ProjectRole> get() = emptyList()
}
