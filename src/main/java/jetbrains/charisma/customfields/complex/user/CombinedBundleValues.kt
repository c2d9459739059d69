/*
 * Exposes a bundle's list of entities as a read-only sub-resource by wrapping the parent bundle
 * and property in a sequence; the filter argument is ignored.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty1

object CombinedBundleValues : ReadOnlyResourceFactory<UserBundle, List<DatabaseEntity>?> {
    override fun getSubResourceForEntity(parent: UserBundle, property: KProperty1<UserBundle, List<DatabaseEntity>?>, filter: ((UserBundle, Any?) -> Boolean)?): Any {
        return ReadOnlySequenceWithSubResources(parent, property)
    }
}
