/*
 * Describes a conversion between two custom field types, under a name and a localized name.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.CustomFieldType

public interface CustomFieldConverterDescriptor {
    val name: String
    val localizedName: String
    val from: CustomFieldType<*, *>
    val to: CustomFieldType<*, *>
}
