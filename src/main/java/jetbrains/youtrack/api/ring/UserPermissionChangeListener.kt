package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Told when the permissions of some users change.
 */
interface UserPermissionChangeListener {
    fun permissionsChanged(users: Sequence<XdUser>)
}
