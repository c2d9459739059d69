/*
 * Defines the Spring component for the single owned-value field type, and keeps owned values
 * findable as words of the query language. `init` names the type, then builds and starts the extra
 * keyword installer, which follows changes to `XdOwnedField`. `install` registers the prefix tree
 * under `ownedFieldTreeKey`, fills it with every existing owned value, and then runs the base
 * install. Field prototypes enter the parser through `createInstaller` as
 * `ParserSingleBundleField`. `init` must run before `install`, because `install` uses
 * `additionalInstaller`.
 */
package jetbrains.charisma.customfields.complex.ownedField

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

/**
 * The type of fields holding one owned value ("ownedField[1]"), such as the subsystem of an issue.
 * Value names are words of the query language, under [ownedFieldTreeKey].
 */
@Component("singleOwnedFieldType")
class SingleOwnedFieldType : SingleBundleFieldType<XdOwnedField>(), OwnedType {

    /**
     * Set only in `init`. Reading it earlier, for example from `install`, throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<XdOwnedField, BaseFieldValue<XdOwnedField>>

    @PostConstruct
    fun init() {
        name = "ownedField[1]"
        localizationId = "youtrack.customfieldtype.singleownedfield"
        additionalInstaller = createAdditionalInstaller()
        // Listening starts here, so values added or renamed after startup reach the tree without
        // another `install`.
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleOwnedFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleBundleField(entity, this@SingleOwnedFieldType)
            }
        }
    }

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdOwnedField>(this)

    override val valueType: String
        get() = XdOwnedField.entityType

    override fun install() {
        // The tree under `ownedFieldTreeKey` is registered before the next line puts values into
        // it. It is a wildcard prefix collection over a validity-aware tree.
        prefixTrees.putTree(ownedFieldTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        // Loads every owned value in the store, whatever its bundle. Values with no bundle yield
        // no field value, since `createFieldValue` returns null for them.
        additionalInstaller.install(XdOwnedField.all().asIterable())
        super.install()
    }

    /**
     * Accepts either an already wrapped `XdOwnedField` or a raw `Entity`. Any other object fails
     * the cast with `ClassCastException`.
     */
    override fun wrapSingleValue(value: Any): XdOwnedField = value as? XdOwnedField ?: (value as Entity).toXd()

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdOwnedField, BaseFieldValue<XdOwnedField>> {
        return object : XdSpaceSeparatedInstaller<XdOwnedField>(ownedFieldTreeKey) {
            /**
             * The word a value is found by is its name.
             */
            override fun getOption(entity: XdOwnedField): String = entity.name

            override fun createFieldValue(entity: XdOwnedField, matchingStart: Int): BaseFieldValue<XdOwnedField>? {
                // a value outside any bundle is not a value of any field
                val bundle = entity.bundle ?: return null
                return BundleCustomFieldValue(entity, bundle, matchingStart, this@SingleOwnedFieldType)
            }

            /**
             * The bundle feeds `createFieldValue`, so a value moved to another bundle is
             * reinstalled even when the base check sees no change.
             */
            override fun requiresUpdate(old: XdOwnedField, current: XdOwnedField): Boolean {
                return super.requiresUpdate(old, current) || old.hasChanges(XdField::bundle)
            }

            override fun listen() {
                // Follows changes to `XdOwnedField` entities only.
                transientChangesMultiplexer.addListener(XdOwnedField, this)
            }
        }
    }
}
