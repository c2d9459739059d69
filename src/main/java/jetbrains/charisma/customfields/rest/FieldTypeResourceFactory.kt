/*
 * Exposes a settings object's sequence-valued property as a read-only, in-memory REST
 * sub-resource, building a fresh anonymous resource on each call whose getAll reads the property
 * from the parent only when it is invoked.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistent.globalSettings.InMemorySequenceResource
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import kotlin.reflect.KProperty1
import kotlin.sequences.Sequence

object FieldTypeResourceFactory : ReadOnlyResourceFactory<CustomFieldSettings, Sequence<FieldType>> {

    override fun getSubResourceForEntity(parent: CustomFieldSettings,
                                         property: KProperty1<CustomFieldSettings, Sequence<FieldType>>,
                                         filter: ((CustomFieldSettings, Any?) -> Boolean)?): Any? {
        return object : InMemorySequenceResource() {
            override fun getAll(): Sequence<Entity> {
                // The cast is unchecked, so elements are checked as Entity only when the sequence
                // is consumed.
                return property.get(parent) as Sequence<Entity>
            }
        }
    }
}
