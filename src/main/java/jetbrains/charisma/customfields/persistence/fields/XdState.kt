/*
 * Stores a state value for a custom field, including a flag that marks issues in that state as
 * resolved. Workflows can read the flag and plugins can also write it. Copying into a state copies
 * the localizable base properties first.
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
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp

@ApiClass
@ApiDoc("Represents a value in a custom field that stores a state type.")
class XdState(entity: Entity): XdLocalizableField(entity) {
    companion object : XdNaturalEntityType<XdState>("State", LegacyStoreContainer)

    /**
     * The flag is a stored boolean property, and copyProperties carries it over between states.
     */
    @ApiProperty(
            access = [
                ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
                ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
            ]
    )
    @ApiDoc("If issues in this state are considered to be resolved, ths property is `true`.")
    var isResolved by xdBooleanProp()

    override fun copyProperties(from: XdField) {
        super.copyProperties(from)

        /**
         * A source that is not a state leaves isResolved at its current value.
         */
        if (from !is XdState) return

        isResolved = from.isResolved
    }
}
