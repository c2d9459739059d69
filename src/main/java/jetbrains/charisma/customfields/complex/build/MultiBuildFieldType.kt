/*
 * Defines the Spring component for custom fields that hold several build values; after
 * construction it is named build[*]. Parsing gets a lone-field parser and a keyword installer that
 * makes one ParserMultiBundleField per prototype, both tied back to this type. Incoming values are
 * turned into XdBuild: a single value is cast or converted, and a group of values becomes an
 * XdQuery over XdBuild, chosen by the shape of the input.
 */
package jetbrains.charisma.customfields.complex.build

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBuild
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

@Component("multiBuildFieldType")
class MultiBuildFieldType : MultiBundleFieldType<XdBuild>(), BuildType {

    /**
     * Sets the name and the localization id once Spring has built the bean, not in the
     * constructor.
     */
    @PostConstruct
    fun init() {
        name = "build[*]"
        localizationId = "youtrack.customfieldtype.multiplebuild"
    }

    override val valueType: String
        get() = XdBuild.entityType

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdBuild>(this)
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiBuildFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField {
                return ParserMultiBundleField(entity, this@MultiBuildFieldType)
            }
        }
    }

    override val entityType: XdEntityType<XdBuild>
        get() = XdBuild

    /**
     * An XdBuild is returned as it is, and any other value is converted with toXdEntity.
     */
    override fun wrapSingleValue(value: Any): XdBuild =
            value as? XdBuild ?: value.toXdEntity<XdBuild>()

    /**
     * A query is passed through unchanged, and an empty iterable gives an empty query. An iterable
     * whose first element is a raw Entity is queried directly. Otherwise the nulls are dropped,
     * each XdEntity is unwrapped and the result is matched against all builds. Input that is
     * neither a query nor an Iterable fails the cast.
     */
    override fun wrapValue(value: Any): XdQuery<XdBuild> {
        return when {
            value is XdQuery<*> -> value as XdQuery<XdBuild>
            else -> when {
                (value as Iterable<*>).isEmpty() -> emptyQuery(entityType)
                (value as Iterable<*>).first() is Entity -> queryEntities(entityType, (value as Iterable<Entity>))
                else -> if (value is Collection<*> && value.isEmpty()) {
                    emptyQuery(entityType)
                } else entityType.all()
                        .query(IterableDecorator((value as Iterable<XdEntity?>)
                                .filterNotNull()
                                .map { it.entity }))
            }
        }
    }

} // End of MultiBuildFieldType class.
