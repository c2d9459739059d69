/*
 * Exposes a user's saved-query list as a read-only sequence sub-resource. The parent, the property
 * and the optional filter are passed to the sequence unchanged, and each saved query is wrapped as
 * a single-value resource with its own sub-resources.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import kotlin.reflect.KProperty1

object UserSavedQueriesResourceFactory : ReadOnlyResourceFactory<User, List<SavedQuery>> {
  override fun getSubResourceForEntity(parent: User, property: KProperty1<User, List<SavedQuery>>, filter: ((excluded: User, target: Any?) -> Boolean)?): Any? {
    return object : ReadOnlySequenceWithSubResources<User, SavedQuery>(parent, property, filter) {
      override fun getElementResource(element: SavedQuery): Any {
        return singleValueWithSubResources(element)
      }
    }
  }
}
