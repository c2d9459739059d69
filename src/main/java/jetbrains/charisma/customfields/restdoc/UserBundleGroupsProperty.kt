/*
 * Reads and writes a user bundle's groups through an untyped collection, so callers need not know
 * the element type.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.persistent.security.UserGroup

internal object UserBundleGroupsProperty {
    fun get(userBundle: UserBundle): Collection<*>? {
        return userBundle.groups
    }

    fun `set`(userBundle: UserBundle, value: Collection<*>?) {
        // Only the collection itself is cast here; its elements are not checked against UserGroup
        // at this point.
        userBundle.groups = value as Collection<UserGroup>
    }
}
