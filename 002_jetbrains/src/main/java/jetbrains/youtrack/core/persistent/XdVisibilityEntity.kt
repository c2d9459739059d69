package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.query.XdMutableQuery

/**
 * An entity that only some groups and users may see; nobody is restricted while both are empty.
 */
interface XdVisibilityEntity : SecurityCompatible {
    override val permittedGroup: XdMutableQuery<XdUserGroup>
    override val permittedUser: XdMutableQuery<XdUser>
}
