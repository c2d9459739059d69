/*
 * Persists an entity that joins one XdRole to a parent, which is either an XdUser or an
 * XdUserGroup, and to zero or more XdProject links. Plugin scope gets read-only access to every
 * property.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.userRoles
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdMultiParent

@ApiClass
class XdUserRole(entity: Entity) : XdEntity(entity) {

    /**
     * This parent is set when the entity is added to that user's userRoles; userGroup below works
     * the same way through groupRoles.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    var user: XdUser? by xdMultiParent(XdUser::userRoles)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    var userGroup: XdUserGroup? by xdMultiParent(XdUserGroup::groupRoles)

    /**
     * Exactly one XdRole is linked, and deleting that XdRole clears this link.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    var role: XdRole by xdLink1(XdRole, onDelete = OnDeletePolicy.CLEAR)

    /**
     * Deleting a linked XdProject removes it from this set.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    val projects: XdMutableQuery<XdProject> by xdLink0_N(XdProject, onDelete = OnDeletePolicy.CLEAR)

    /**
     * Registers the type under the entity name UserRole in LegacyStoreContainer.
     */
    companion object : XdNaturalEntityType<XdUserRole>("UserRole", LegacyStoreContainer) {

    }
}
