/*
 * Exposes a filter field stored on a database entity as a read-only sub-resource link, with
 * storage handled by a FilterFieldAdapter built from the three optional link names. Reading passes
 * the adapter's field through filterFieldAwareCollection.wrap. Writing looks the submitted id up
 * in that collection, checks that the adapter accepts the field, and only then stores it.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.ReadOnlyEntitySubResourceFactory
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

import kotlin.reflect.KProperty

open class FilterFieldLink(
        predefinedFieldLink: String? = null,
        customFieldLink: String? = null,
        boardFieldLink: String? = null) :
        LinkDelegate<DatabaseEntity, FilterField>(LinkMetaData(
                resourceFactory = ReadOnlyEntitySubResourceFactory<FilterField>()
        )) {
    val adapter = FilterFieldAdapter(predefinedFieldLink, customFieldLink, boardFieldLink)

    /**
     * Throws BadRequestException when the adapter finds no field on the entity, so this property
     * never returns null.
     */
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): FilterField =
            adapter.getField(thisRef.entity)?.let { filterFieldAwareCollection.wrap(it)} ?: throw BadRequestException("FilterField is null")

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: FilterField?) {
        // The !! makes a null value fail here instead of clearing the field.
        require(value!!, FilterField::id)
        val field = filterFieldAwareCollection.find(value.id) ?: throw BadRequestException("Can not find IField ${value.id}")
        // Rejects a field that exists but that this adapter does not accept for this link.
        if (!adapter.matches(field)) {
            throw LocalizedBadRequestException("ReportFieldLink.unrecognized_type_of_filter_field", value.id)
        }
        adapter.setField(thisRef.entity, field)
    }
}
