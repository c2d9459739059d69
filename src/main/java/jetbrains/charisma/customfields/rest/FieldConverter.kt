/*
 * Presents a converter descriptor as a read-only REST entity. It takes the id and localized name
 * from the descriptor and wraps its from and to types as FieldType. Each of these four members
 * assumes a non-null converter, and access is always granted.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class FieldConverter(@get:JsonIgnore val converter: CustomFieldConverterDescriptor? = null) : DelegateProvider<FieldConverter>() {

    override val id: String
        get() = converter!!.name

    open val localizedName: String
        get() = converter!!.localizedName

    open val from: FieldType by readOnlyDelegate { FieldType(converter!!.from) }

    open val to: FieldType by readOnlyDelegate { FieldType(converter!!.to) }

    override fun canAccess(): Boolean = true

}
