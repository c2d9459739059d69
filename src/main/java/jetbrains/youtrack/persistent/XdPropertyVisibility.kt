/*
 * Persistent PropertyVisibility entity owned by a search request.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

class XdPropertyVisibility(entity: Entity) : XdEntity(entity) {

  companion object : XdNaturalEntityType<XdPropertyVisibility>("PropertyVisibility", LegacyStoreContainer)

  /**
   * Parent link, paired with XdSearchRequest's propertyVisibility child property.
   */
  var searchRequest: XdSearchRequest by xdParent(XdSearchRequest::propertyVisibility)

}
