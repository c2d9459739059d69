/*
 * Defines the Build entity, an XdField value of a build-type custom field that adds an assemble
 * timestamp; the companion registers it as "Build" in the legacy store container.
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
import kotlinx.dnq.xdNullableLongProp

@ApiClass
@ApiDoc("Represents a value that is stored in a custom field that stores a build type.")
class XdBuild(entity: Entity) : XdField(entity) {

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The date and time when the build was assembled.")
    var assembleDate by xdNullableLongProp()

    companion object : XdNaturalEntityType<XdBuild>("Build", LegacyStoreContainer)
}
