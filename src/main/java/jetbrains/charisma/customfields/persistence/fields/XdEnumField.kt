/*
 * Declares the stored entity type for custom-field values drawn from a predefined set, building on
 * localizable field values and registered in the legacy store as EnumField.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType

@ApiDoc("Represents a value in a custom field that stores a predefined set of values.")
@ApiClass
class XdEnumField(entity: Entity) : XdLocalizableField(entity) {

    companion object : XdNaturalEntityType<XdEnumField>("EnumField", LegacyStoreContainer)

}
