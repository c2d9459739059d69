/*
 * A property delegate for an entity's nullable link to a filter field. Reads pass the stored
 * IField from FilterFieldAdapter through filterFieldAwareCollection.wrap. Writes resolve the
 * incoming id back to an IField, check that the adapter accepts its kind, and only then store it.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException

import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

import kotlin.reflect.KProperty

open class NullableFilterFieldLink(predefinedFieldLink: String? = null, customFieldLink: String? = null, boardFieldLink: String? = null) : LinkDelegate<DatabaseEntity, FilterField?>(LinkMetaData(resourceFactory = ChildResourceFactory<DatabaseEntity, FilterField>())) {
    val adapter = FilterFieldAdapter(predefinedFieldLink, customFieldLink, boardFieldLink)

    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): FilterField? {
        val field = adapter.getField(thisRef.entity)
        return if (field == null) {
            null
        } else {
            filterFieldAwareCollection.wrap(field)
        }
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: FilterField?) {
        if (value == null) {
            adapter.setField(thisRef.entity, null)
        } else {
            // An id is required. An unknown id gives a BadRequestException, and a field the
            // adapter does not match gives a localized bad request. In both cases nothing is
            // written.
            require(value, FilterField::id)
            val field = filterFieldAwareCollection.find(value.id) ?: throw BadRequestException("Can not find IField ${value.id}")
            if (!adapter.matches(field)) {
                throw LocalizedBadRequestException("ReportFieldLink.unrecognized_type_of_filter_field", value.id)
            }
            adapter.setField(thisRef.entity, field)
        }
    }
}
