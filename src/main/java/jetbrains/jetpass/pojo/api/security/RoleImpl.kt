/*
 * A mutable holder of a role's id, key, name and permissions, all null until set.
 */
package jetbrains.jetpass.pojo.api.security

import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.api.security.Role

open class RoleImpl : Role {
    override var id: String? = null
    override var key: String? = null
    override var name: String? = null
    override var permissions: List<Permission>? = null
}
