/*
 * Registers a multi-valued custom field type whose values are project versions, as a Spring
 * component under the bean name used for lookup. Its parser hooks build a keyword installer that
 * yields ParserMultiVersionField parsers, plus a standalone bundle field. Incoming values become
 * version entities: a single value is cast or converted, and a collection becomes a query over the
 * version entity type.
 */
package jetbrains.charisma.customfields.complex.version

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.complex.version.parser.ParserMultiVersionField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import org.springframework.stereotype.Component

@Component("multiVersionFieldType")
class MultiVersionFieldType : MultiBundleFieldType<XdProjectVersion>(), VersionType {
    override val entityType: XdEntityType<XdProjectVersion>
        get() = XdProjectVersion

    /**
     * Runs after construction, so the container fills in the type name and localization key rather
     * than the constructor.
     */
    @PostConstruct
    fun init() {
        name = "version[*]"
        localizationId = "youtrack.customfieldtype.multipleversion"
    }

    override val valueType: String
        get() = XdProjectVersion.entityType

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiVersionFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField {
                return ParserMultiVersionField(entity)
            }
        }
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdProjectVersion>(this)
    }

    /**
     * A value that is already a version entity is returned as is. Anything else goes through
     * toXdEntity and is then cast, which throws ClassCastException if the result is not a version.
     */
    override fun wrapSingleValue(value: Any): XdProjectVersion {
        return (value as? XdProjectVersion) ?: value.toXdEntity() as XdProjectVersion
    }

    @Suppress("UNCHECKED_CAST")
    override fun wrapValue(value: Any): XdQuery<XdProjectVersion> {
        // A query is passed through unchanged. Any other value must be an Iterable, or the cast
        // below throws.
        return when (value) {
            is XdQuery<*> -> {
                value as XdQuery<XdProjectVersion>
            }
            else -> {
                value as Iterable<*>
                // Raw entities are queried directly; otherwise the items are expected to be wrapped entities
                when {
                    // This check comes first because first() would throw on an empty collection.
                    // After it, only the first item's type picks the branch for the whole
                    // collection.
                    value.isEmpty() -> entityType.emptyQuery()
                    value.first() is Entity -> entityType.queryEntities(value as Iterable<Entity>)
                    else -> entityType.query(value as Iterable<XdProjectVersion>)
                }
            }
        }
    }
}
