package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

/**
 * An entity whose visibility can be narrowed to some groups and users. With neither, everyone who
 * may read it by permission sees it; its owner always does.
 */
interface SecurityCompatible {
    val permittedOwner: XdUser?
    val permittedGroup: XdQuery<XdUserGroup>
    val permittedUser: XdQuery<XdUser>
}
