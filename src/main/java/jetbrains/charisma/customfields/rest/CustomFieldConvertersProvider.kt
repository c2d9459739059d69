/*
 * Supplies the converter descriptors available for a given source custom field type.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.CustomFieldType

public interface CustomFieldConvertersProvider {
    public fun findConverters(fromType: CustomFieldType<*, *>): Iterable<CustomFieldConverterDescriptor>
}
