package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.isNotEmpty

/**
 * An entity that only some groups and users may see; nobody is restricted while both are empty.
 */
interface XdVisibilityEntity : SecurityCompatible {
    override val permittedGroup: XdMutableQuery<XdUserGroup>
    override val permittedUser: XdMutableQuery<XdUser>

    /**
     * Whether only some groups or users may see the entity.
     */
    val isSecured: Boolean get() = permittedGroup.isNotEmpty || permittedUser.isNotEmpty

    /**
     * Makes the entity visible to everyone.
     */
    fun removeVisibilitySettings() {
        permittedGroup.clear()
        permittedUser.clear()
    }
}
