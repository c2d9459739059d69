package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd

/**
 * Picks the wrapper by the type of the field's prototype.
 */
fun Entity.wrapProjectField(): ProjectCustomField {
    return bundleTypeAwareCollection
            .getTypeAware((toXd() as XdProjectCustomField).prototype.type)
            .wrapProjectCustomField(this)
}
