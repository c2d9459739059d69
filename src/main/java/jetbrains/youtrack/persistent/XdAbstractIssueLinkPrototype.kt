/*
 * Stores an issue link type as an entity named "AbstractIssueLinkPrototype" in
 * LegacyStoreContainer, with a raw and an optional localized name for each direction. The
 * presentation getters choose between those names, and getRoleName uses the outward flag and
 * directed to pick a getter. Association names per direction are read straight from their own
 * required fields. Subclasses supply namePresentation.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.simple.requireIf
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

@ApiClass()
abstract class XdAbstractIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAbstractIssueLinkPrototype>("AbstractIssueLinkPrototype", LegacyStoreContainer)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var sourceToTarget by xdRequiredStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var localizedSourceToTarget by xdStringProp()

    var sourceToTargetAssociationName by xdRequiredStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var targetToSource by xdStringProp {
        /**
         * The name is required only while directed is true, so an undirected type may leave it
         * null.
         */
        requireIf { directed }
    }

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var localizedTargetToSource by xdStringProp()

    var targetToSourceAssociationName by xdRequiredStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var directed by xdBooleanProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var aggregation by xdBooleanProp()

    abstract val namePresentation: String

    // Localized text wins unless it is missing or empty
    val sourceToTargetPresentation: String
        get() = localizedSourceToTarget?.takeIf { it.isNotEmpty() } ?: sourceToTarget

    /**
     * This is null only when both the localized and raw inward names are absent, which the
     * constraint allows just for undirected types.
     */
    val targetToSourcePresentation: String?
        get() = localizedTargetToSource?.takeIf { it.isNotEmpty() } ?: targetToSource

    fun getAssociationName(outward: Boolean) =
            if (outward) sourceToTargetAssociationName else targetToSourceAssociationName

    /**
     * An undirected type uses the source-to-target name for both ends: outward=false with
     * directed=false returns sourceToTargetPresentation, while directed=true returns the inward
     * name, or "" if that is null.
     */
    fun getRoleName(outward: Boolean) =
            if (outward || !directed) sourceToTargetPresentation else targetToSourcePresentation.orEmpty()
}
