/*
 * Stores a version as a bundle value. It adds an optional release date and a released flag to the
 * fields of `XdField`. `copyProperties` extends the base copy, so `createCopy` and merges carry
 * these two fields when the source is also a version.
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
import kotlinx.dnq.xdNullableLongProp

@ApiClass
@ApiDoc("Represents a value in a custom field that stores a version type.")
class XdProjectVersion(entity: Entity) : XdField(entity) {
    companion object : XdNaturalEntityType<XdProjectVersion>("ProjectVersion", LegacyStoreContainer)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The release date that is associated with the version.")
    var releaseDate by xdNullableLongProp()

    /**
     * Unlike the release date, this flag is declared for the plugin scope only, with no workflow
     * access.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("If the version is released, this property is `true`.")
    var released by xdBooleanProp()

    override fun copyProperties(from: XdField) {
        super.copyProperties(from)
        /**
         * When the source is a plain `XdField`, only the base properties are copied, and the
         * version's own release date and flag stay as they were.
         */
        if (from !is XdProjectVersion) return
        releaseDate = from.releaseDate
        released = from.released
    }
}
