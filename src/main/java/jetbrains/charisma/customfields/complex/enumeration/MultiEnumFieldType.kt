/*
 * Defines the multi-value enum custom field type as a Spring bean. After construction it names
 * itself, and it supplies the parser installer and standalone parser field. It also turns raw
 * values into enum entities or queries. wrapValue accepts an existing query, an iterable of raw
 * store entities, or an iterable of entity wrappers, and returns a query over XdEnumField.
 */
package jetbrains.charisma.customfields.complex.enumeration

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import org.springframework.stereotype.Component

@Component("multiEnumFieldType")
class MultiEnumFieldType : MultiBundleFieldType<XdEnumField>(), EnumType {
    /**
     * Name and localization id are assigned only after construction, so they are unset until
     * Spring invokes this.
     */
    @PostConstruct
    fun init() {
        name = "enum[*]"
        localizationId = "youtrack.customfieldtype.multipleEnum"
    }

    /**
     * The installer turns each custom field prototype into a multi-bundle parser field bound to
     * this type.
     */
    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiEnumFieldType){
        override fun toField(entity: XdCustomFieldPrototype) = ParserMultiBundleField(entity, this@MultiEnumFieldType)
    }

    override val valueType: String
        get() = XdEnumField.entityType

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdEnumField>(this)

    override val entityType: XdEntityType<XdEnumField> get() = XdEnumField

    /**
     * Returns the value as is if it is already an XdEnumField. Otherwise it converts the value
     * with toXdEntity and casts it, which throws ClassCastException if the result is not an enum
     * field.
     */
    override fun wrapSingleValue(value: Any): XdEnumField = (value as? XdEnumField) ?: value.toXdEntity() as XdEnumField

    override fun wrapValue(value: Any): XdQuery<XdEnumField> {
        // An existing query is passed through. The unchecked cast cannot verify its element type.
        if (value is XdQuery<*>) {
            @Suppress("UNCHECKED_CAST")
            return value as XdQuery<XdEnumField>
        } else {
            // Any value that is not a query must be an Iterable, or this cast throws
            // ClassCastException.
            val iterable = (value as Iterable<*>)
            // Returns an empty query before first() is reached, since first() would throw
            // NoSuchElementException on an empty iterable.
            if (iterable.isEmpty()) {
                return emptyQuery(XdEnumField)
            }
            // The type of the first element decides the branch for the whole iterable, so mixed
            // contents fail on a later cast.
            if (iterable.first() is Entity) {
                @Suppress("UNCHECKED_CAST")
                return queryEntities(XdEnumField, iterable as Iterable<Entity>)
            } else {
                if (iterable is Collection && iterable.isEmpty()) {
                    return emptyQuery(XdEnumField)
                }
                // Drops null elements and unwraps each remaining wrapper to its store entity. For
                // example, [a, null, b] yields a query over a and b. A non-null element that is
                // not an XdEntity throws ClassCastException.
                return XdEnumField.all().query(IterableDecorator(iterable.filterNotNull().map { (it as XdEntity).entity }))
            }
        }
    }
}
