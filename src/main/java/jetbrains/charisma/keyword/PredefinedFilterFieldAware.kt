/*
 * A Spring service that lets filter-field links point at predefined fields. A link stores the
 * field's uniqueId in a primitive string property. Reading it back looks that string up again, and
 * wrap turns the field into a PredefinedFilterField.
 */
package jetbrains.charisma.keyword

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

import org.springframework.stereotype.Service

@Service("predefinedFilterFieldAware")
class PredefinedFilterFieldAware : FilterFieldAware {
    override val typeWildCard: String get() = ALL_PREDEFINED_FIELDS_TYPE

    override fun find(id: String) = predefinedFieldService.findPredefinedField(id)

    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> {
        // If the requested types include "predefined", all types are wanted, and this is passed to
        // the service as null. Otherwise the requested set is passed as is.
        val predefinedTypesSet: Set<String>? =
                if (!types.contains(ALL_PREDEFINED_FIELDS_TYPE)) {
                    types
                } else {
                    null
                }
        return predefinedFieldService.getFilterFields(predefinedTypesSet, includeNonFilterFields)
    }

    override fun getFilterField(entity: Entity, linkName: String): IField? {
        val s: String? = PrimitiveAssociationSemantics.get(entity, linkName, String::class.java, null) as String?
        return if (s == null) null else find(s)
    }

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        // A null field stores null and so clears the property.
        PrimitiveAssociationSemantics.set(entity, linkName, field?.uniqueId as Comparable<*>?)
    }

    override fun matches(field: IField): Boolean {
        return field.isPredefined
    }

    override fun wrap(field: IField) = PredefinedFilterField(field)

    companion object {
        private const val ALL_PREDEFINED_FIELDS_TYPE = "predefined"
    }
}
