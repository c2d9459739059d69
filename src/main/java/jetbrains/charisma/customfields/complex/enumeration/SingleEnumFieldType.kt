/*
 * Defines the single-value enum custom field type as a Spring bean that plugs enum values into
 * query parsing. init must run before install, because install reads the lateinit additional
 * installer. install registers a prefix tree under the type's key and seeds the additional
 * installer with every existing XdEnumField. After that, the listener registered in init feeds
 * that installer with XdEnumField changes.
 */
package jetbrains.charisma.customfields.complex.enumeration

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableFieldValueInstaller
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.stereotype.Component

@Component("singleEnumFieldType")
class SingleEnumFieldType: SingleBundleFieldType<XdEnumField>(), EnumType {
    /**
     * Turns individual XdEnumField entities into keyword values for this type's key. It is only
     * assigned in init, so calling install first throws UninitializedPropertyAccessException.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdEnumField, BaseFieldValue<XdEnumField>>

    @PostConstruct
    fun init() {
        name = "enum[1]"
        localizationId = "youtrack.customfieldtype.singleEnum"
        // The installer must exist before listen() is called on it.
        additionalInstaller = createAdditionalInstaller()
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        // Parser fields built by this installer are always ParserSingleBundleField instances that
        // wrap the prototype and this type.
        return object: CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleEnumFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleBundleField(entity, this@SingleEnumFieldType)
            }
        }
    }

    override fun install() {
        // A wildcard prefix collection over a validity-aware tree is registered under getKey(),
        // the same key the additional installer is built with, before that installer runs.
        prefixTrees.putTree(getKey(), prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        // Seeds the keyword installer with every enum value already in the database; later changes
        // arrive through the listener.
        additionalInstaller.install(XdEnumField.all().asIterable())
        super.install()
    }

    override val valueType: String
        get() = XdEnumField.entityType

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdEnumField>(this)
    }

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdEnumField, BaseFieldValue<XdEnumField>> {
        return object: LocalizableFieldValueInstaller<XdEnumField>(this@SingleEnumFieldType.getKey()) {
            override fun createFieldValue(entity: XdEnumField, matchingStart: Int): BaseFieldValue<XdEnumField>? {
                // An enum value with no bundle yields no keyword value, so it is skipped.
                val bundle = entity.bundle ?: return null
                return LocalizableBundleCustomFieldValue<XdEnumField>(entity, bundle, matchingStart, singleEnumFieldType, false)
            }

            override fun createUnsuggestableValue(entity: XdEnumField): BaseFieldValue<XdEnumField>? {
                val bundle = entity.bundle ?: return null
                // Unlike createFieldValue, this uses a matching start of 0 and passes true as the
                // last flag.
                return LocalizableBundleCustomFieldValue<XdEnumField>(entity, bundle, 0, singleEnumFieldType, true)

            }

            override fun listen() {
                // Registers this installer for XdEnumField events on transientChangesMultiplexer.
                addListener(transientChangesMultiplexer, XdEnumField, this)
            }
        }
    }

    override fun wrapSingleValue(value: Any): XdEnumField {
        // Values that are already XdEnumField pass through unchanged; other values are converted
        // with toXdEntity, and the cast throws if the result is not an XdEnumField.
        return value as? XdEnumField ?: value.toXdEntity() as XdEnumField
    }
}
