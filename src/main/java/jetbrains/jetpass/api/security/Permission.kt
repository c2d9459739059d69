package jetbrains.jetpass.api.security

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.service.api.builtin.BuiltinEntity

/**
 * What may be done ([operation]) with items of a type ([entityType]); a global permission applies
 * to all projects at once. Having a permission gives its [impliedPermissions] too.
 */
interface Permission : IdItem {
    var key: String?
    var name: String?
    var description: String?
    var entityType: BuiltinEntity?
    var operation: String?
    var impliedPermissions: List<Permission>?

    fun isGlobal(): Boolean
}
