/*
 * A group as the REST API reads it. Parent, project and users name other items to link, and
 * unknown JSON members are ignored. projectRoles is always empty and is never serialized.
 */
package jetbrains.jetpass.rest.dto

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.api.security.ProjectRole

@JsonIgnoreProperties(ignoreUnknown = true)
class UserGroupJSON : UserGroup {
    override var id: String? = null
    override var name: String? = null
    var autoJoin: Boolean? = null
    var parent: UserGroupJSON? = null
    var users: List<UserJSON>? = null
    var project: ProjectJSON? = null

    override val isAutoJoin: Boolean? get() = autoJoin

    @get:JsonIgnore
    override val projectRoles: Iterable<ProjectRole> get() = emptyList()
}
