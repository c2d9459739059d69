/*
 * Each pin links one user to one project with a pinned flag, and is deleted along with either of
 * them. pinnedProjects keeps only pins whose flag is true and maps them to distinct projects, so
 * duplicate pins still yield a project once.
 */
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1

/**
 * Whether a user keeps a project pinned in the lists of projects.
 */
class XdProjectPin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectPin>("ProjectPin", LegacyStoreContainer)

    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var user: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var pinned by xdBooleanProp()
}

/** The projects the user has pinned. */
val XdUser.pinnedProjects: XdQuery<XdProject>
    get() = XdProjectPin.query((XdProjectPin::user eq this) and (XdProjectPin::pinned eq true)).mapDistinct(XdProjectPin::project)

/**
 * Gives Java callers a static entry point to the pinnedProjects extension.
 */
@JvmName("pinnedProjectsOf")
fun getPinnedProjects(user: XdUser): XdQuery<XdProject> = user.pinnedProjects
