/*
 * Defines the stored organization: a unique key, a name, details, and the projects that belong to
 * it.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A group of projects.
 */
class XdOrganization(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdOrganization>("Organization", LegacyStoreContainer)

    /**
     * Unique across organizations, so two of them can't share a key.
     */
    var key by xdRequiredStringProp(unique = true)
    var name by xdRequiredStringProp()
    var description by xdStringProp()
    var created by xdLongProp()
    var iconUrl by xdStringProp()
    /**
     * The other end of this link is the project's organization property, so a change made on
     * either side shows on both.
     */
    val projects: XdMutableQuery<XdProject> by xdLink0_N(XdProject::organization)

    /**
     * Checks the permission on the organization entity type as a whole, so the answer is the same
     * for every organization.
     */
    fun isAccessible(operation: Operation, user: XdUser): Boolean =
            user.hasPermission(entityType = XdOrganization.entityType, operation = operation)
}
