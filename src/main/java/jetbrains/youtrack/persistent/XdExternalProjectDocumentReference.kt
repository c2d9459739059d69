/*
 * Stores an external reference that also needs a visible identifier. It reuses the required id and
 * the cascading integration link inherited from the base reference entity.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

class XdExternalProjectDocumentReference(entity: Entity) : XdExternalReference(entity) {
    companion object : XdNaturalEntityType<XdExternalProjectDocumentReference>("ExternalProjectDocumentReference", LegacyStoreContainer)

    var visibleId by xdRequiredStringProp()
}
