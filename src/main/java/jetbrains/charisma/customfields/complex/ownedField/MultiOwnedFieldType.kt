/*
 * Defines the several-value owned field type as a Spring bean. init names it, and createInstaller
 * makes the query language treat its fields as multi-value bundle fields. The wrap methods turn
 * stored values, in whatever form they arrive, into owned-field entities or into a query of them.
 */
package jetbrains.charisma.customfields.complex.ownedField

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.queryEntities
import org.springframework.stereotype.Component

/**
 * The type of fields holding several owned values ("ownedField[*]").
 */
@Component("multiOwnedFieldType")
class MultiOwnedFieldType : MultiBundleFieldType<XdOwnedField>(), OwnedType {
    @PostConstruct
    fun init() {
        name = "ownedField[*]"
        localizationId = "youtrack.customfieldtype.multipleownedfield"
    }

    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiOwnedFieldType) {
        override fun toField(entity: XdCustomFieldPrototype) = ParserMultiBundleField(entity, this@MultiOwnedFieldType)
    }

    override val valueType: String
        get() = XdOwnedField.entityType

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdOwnedField>(this)

    override val entityType: XdEntityType<XdOwnedField> get() = XdOwnedField

    /**
     * A raw value goes through toXdEntity, and the result must be an owned field or the cast
     * fails.
     */
    override fun wrapSingleValue(value: Any): XdOwnedField = (value as? XdOwnedField) ?: value.toXdEntity() as XdOwnedField

    @Suppress("UNCHECKED_CAST")
    override fun wrapValue(value: Any): XdQuery<XdOwnedField> {
        // A query is taken as it is, with no check of its element type.
        if (value is XdQuery<*>) return value as XdQuery<XdOwnedField>
        // Any other value must be iterable. Nulls are dropped, so a list that holds only nulls
        // gives the empty query.
        val values = (value as Iterable<*>).filterNotNull()
        if (values.isEmpty()) return emptyQuery(XdOwnedField)
        // Elements may be raw entities or wrapped ones. For example, [a, wrapped b] becomes a
        // query over a and over b's entity.
        return queryEntities(XdOwnedField, values.map { if (it is Entity) it else (it as XdEntity).entity })
    }
}
