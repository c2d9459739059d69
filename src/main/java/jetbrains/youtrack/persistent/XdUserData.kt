package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

/**
 * Abstract; subclasses share the "UserData" entity type in the legacy store.
 */
abstract class XdUserData(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserData>("UserData", LegacyStoreContainer)

    var login by xdStringProp()

    /**
     * Exactly one user is required, and plugins get read-write access. Deleting this record clears
     * the link and leaves the user in place.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var user: XdUser by xdLink1(XdUser, onDelete = OnDeletePolicy.CLEAR)
}
