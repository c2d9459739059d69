/*
 * A role with a key, a required name and links to its permissions; permissions copies those links
 * into a list on each read.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.api.security.Role
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdRole(entity: Entity) : XdUUIDObject(entity), Role {
    override var key by xdStringProp()
    override var name by xdRequiredStringProp(trimmed = true)
    /**
     * With CLEAR, deleting a permission only removes it from the role.
     */
    val xdPermissions by xdLink0_N(XdPermission, onTargetDelete = OnDeletePolicy.CLEAR)

    override val permissions: List<Permission> get() = xdPermissions.toList()

    /**
     * Stored under the entity type name "AuthRole".
     */
    companion object : XdUUIDObjectEntityType<XdRole>("AuthRole")
}
