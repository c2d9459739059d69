/*
 * Stores a uniquely named role with an optional description and a set of permissions. The
 * permissions live in one delimited string that the permissions accessor parses and rewrites, so
 * each add or remove rewrites the whole set.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

@ApiClass
class XdRole(entity: Entity) : XdEntity(entity) {

    var name: String by xdRequiredStringProp(unique = true)
    var description: String? by xdBlobStringProp()

    // Permission enum names joined by DELIMITER
    private var permissionIds: String? by xdStringProp()
    var permissions: Iterable<Permission>
        get() =
            permissionIds?.split(DELIMITER)?.mapNotNull { name -> Permission.values().find { it.name == name } }?.toSet()
                    ?: emptySet()
        set(value) {
            // Duplicates are removed before joining, so each name is stored once.
            permissionIds = value.distinct().joinToString(DELIMITER) { it.name }
        }

    fun hasPermission(permission: Permission) = permissions.contains(permission)



    fun addPermission(permission: Permission) {
        // Adding a permission the role already has leaves the stored string unchanged, because the
        // setter drops the duplicate.
        permissions += permission
    }

    fun removePermission(permission: Permission) {
        permissions -= permission
    }

    companion object : XdNaturalEntityType<XdRole>("Role", LegacyStoreContainer) {
        private const val DELIMITER = ";"
    }
}
