/*
 * Indexes the injected custom field types by type name and by human-readable name, so either
 * string resolves to a type.
 */
package jetbrains.charisma.customfields.plugin

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("customTypesManager")
class CustomFieldTypeManager(
        @Autowired val fieldTypes: List<CustomFieldType<*, *>>
) {
    private var namesToTypes: MutableMap<String, CustomFieldType<*, *>>
    private var humanReadableNamesToTypes: MutableMap<String, CustomFieldType<*, *>>

    init {
        // Both maps keep list order; if two types share a name, toMap keeps the later one.
        namesToTypes = fieldTypes.map { getTypeName(it) to it }.toMap(LinkedHashMap())
        humanReadableNamesToTypes = fieldTypes.map { it.name to it }.toMap(LinkedHashMap())
    }

    fun getTypes(): List<CustomFieldType<*, *>> = fieldTypes

    /**
     * Type names are tried before human-readable names; an unknown name throws.
     */
    fun getType(name: String): CustomFieldType<*, *> = namesToTypes[name]
            ?: humanReadableNamesToTypes[name]
            ?: throw IllegalArgumentException("Can't find type with name $name")

    fun getTypeName(type: CustomFieldType<*, *>) = type.typeName
}
