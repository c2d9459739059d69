/*
 * Lets a component supply extra converters for a given source field type.
 */
package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.customfields.plugin.CustomFieldType

interface ConverterProvider {
    fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter>
}
