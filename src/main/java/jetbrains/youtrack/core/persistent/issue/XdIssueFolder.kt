package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdIntProp

/**
 * A set of issues a user can open as a list: a project, a tag or a saved search. It keeps the
 * manual order its issues were given.
 */
abstract class XdIssueFolder(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueFolder>("IssueFolder", LegacyStoreContainer)

    /** The manual order of the folder's issues: a gzip stream of their local ids, or null if there is none. */
    var customOrder by xdBlobProp()

    /** How many issues the manual order places. */
    var numberOfOrdered by xdIntProp()

    /** The projects the folder's issues are taken from. */
    open val queryProjects: XdQuery<XdProject>
        get() = XdProject.emptyQuery()

    abstract fun isAccessible(operation: Operation, user: XdUser): Boolean

    abstract fun isPinned(user: XdUser): Boolean

    abstract fun setPinned(user: XdUser, pinned: Boolean)
}
