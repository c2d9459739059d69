/*
 * Wraps a custom field type for REST. The id, presentation, multi-value flag and value type all
 * read from the wrapped type, falling back to the base id, null or false when no type is wrapped.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A type of custom fields, named by its id (such as `enum[1]`).
 */
@RestPublic
open class FieldType(@get:JsonIgnore val type: CustomFieldType<*, *>? = null) : DelegateProvider<FieldType>() {
    override val id: String
        get() = type?.name ?: super.id

    open val presentation: String?
        get() = type?.namePresentation

    open val isMultiValue: Boolean
        get() = type?.isMultiValue() ?: false

    open val valueType: String?
        get() = type?.valueType
}
