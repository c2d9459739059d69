/*
 * Indexes Spring-injected CustomFieldTypeAware handlers by each custom field type they report
 * supporting, so a handler can be looked up by type.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.CustomFieldType
import org.springframework.stereotype.Service
import javax.inject.Inject

@Service
class TypesAwareCollection {
    private val data = hashMapOf<CustomFieldType<*, *>, CustomFieldTypeAware>()

    @Inject
    fun setTypesAware(values: Collection<CustomFieldTypeAware>) {
        values.forEach { typeAware ->
            typeAware.getSupportedCustomFieldTypes().forEach { data.put(it, typeAware) }
        }
    }

    fun getTypeAware(fieldType: CustomFieldType<*, *>): CustomFieldTypeAware =
            data.get(fieldType)!!
}
