/*
 * Stores a permission with its implied permissions as links to other stored permissions. The
 * entity type is kept as the enum constant's name. The impliedPermissions setter accepts any
 * Permission and links the stored one with the same key, so it only works after those permissions
 * are stored.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.service.api.builtin.BuiltinEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

class XdPermission(entity: Entity) : XdUUIDObject(entity), Permission {
    override var key by xdStringProp()
    override var name by xdStringProp()
    override var description by xdStringProp()
    /**
     * Stored under the column name "entityType". The getter maps it back with valueOf, which
     * throws IllegalArgumentException for a name that is not a BuiltinEntity constant.
     */
    private var entityTypeName by xdStringProp(dbName = "entityType")
    override var operation by xdStringProp()
    var global by xdBooleanProp()
    /**
     * With CLEAR, deleting an implied permission only removes the link to it.
     */
    val implied by xdLink0_N(XdPermission, onTargetDelete = OnDeletePolicy.CLEAR)

    override var entityType: BuiltinEntity?
        get() = entityTypeName?.let { BuiltinEntity.valueOf(it) }
        set(value) {
            entityTypeName = value?.name
        }

    /**
     * Set from permissions of any kind, each stored one found by its key.
     */
    override var impliedPermissions: List<Permission>?
        get() = implied.toList()
        set(value) {
            // Clearing first makes the stored links exactly match the given list; a null list
            // leaves none.
            implied.clear()
            // A permission whose key is not stored is silently skipped.
            value?.forEach { permission -> findByKey(permission.key)?.let { implied.add(it) } }
        }

    override fun isGlobal() = global

    companion object : XdUUIDObjectEntityType<XdPermission>() {
        /**
         * A null key gives null without querying.
         */
        fun findByKey(key: String?): XdPermission? = key?.let { all().firstOrNull(XdPermission::key eq it) }
    }
}
