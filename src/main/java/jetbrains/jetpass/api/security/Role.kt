package jetbrains.jetpass.api.security

import jetbrains.jetpass.api.IdItem

/**
 * A named set of permissions; [key] names a built-in role.
 */
interface Role : IdItem {
    val key: String?
    val name: String?
    val permissions: List<Permission>?
}
