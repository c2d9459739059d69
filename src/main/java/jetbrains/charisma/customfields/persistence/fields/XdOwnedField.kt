/*
 * Stores a custom-field value that may be linked to one user, its owner. Plugins can read and
 * write the owner through the API, while workflows can only read it. When one value is copied into
 * another, the base field properties are copied first and the owner after them.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1

@ApiClass
@ApiDoc("Represents a value in a custom field that has a user associated with it, a so-called owner.")
class XdOwnedField(entity: Entity) : XdField(entity) {
    companion object : XdNaturalEntityType<XdOwnedField>("OwnedField", LegacyStoreContainer)

    /**
     * When the linked user is deleted, the link is cleared rather than the value being removed, so
     * code must handle a null owner even after one was set.
     */
    @ApiProperty(
            access = [
                ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW),
                ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)
            ]
    )
    @ApiDoc("The user who is associated with the value.")
    var owner: XdUser? by xdLink0_1(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The base properties are copied before the owner is assigned.
     */
    override fun copyProperties(from: XdField) {
        super.copyProperties(from)

        /**
         * A source that is not an owned field stops the copy here, so this value keeps whatever
         * owner it already had.
         */
        if (from !is XdOwnedField) return

        owner = from.owner
    }
}
