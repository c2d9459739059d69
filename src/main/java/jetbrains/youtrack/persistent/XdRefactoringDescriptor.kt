/*
 * Persistent entity of type RefactoringDescriptor in the legacy store, holding a single string
 * uid.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

class XdRefactoringDescriptor(entity: Entity) : XdEntity(entity) {

  companion object : XdNaturalEntityType<XdRefactoringDescriptor>("RefactoringDescriptor", LegacyStoreContainer)

  /**
   * Nullable string; unset on new entities.
   */
  var uid by xdStringProp()

}
