/*
 * Registers the single-value version custom field type with the query parser. After construction
 * it sets the type's name and localization id and builds a keyword installer that indexes each
 * project version by name under the version tree key. install() needs that installer, so it must
 * run after init(). It creates the version and version-group prefix trees, installs the
 * locale-dependent group keywords from GroupReleasedFieldValue, indexes every stored version and
 * then defers to the base type. The installer listens to transient entity changes, so edited
 * versions are re-indexed later.
 */
package jetbrains.charisma.customfields.complex.version

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.FieldValueComparator
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.version.parser.GroupReleasedFieldValue
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.version.parser.ParserSingleVersionField
import jetbrains.charisma.customfields.complex.version.parser.ProjectVersionFieldValue
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleVersionFieldType")
class SingleVersionFieldType : SingleBundleFieldType<XdProjectVersion>(), VersionType {

    @Autowired
    lateinit var versionTreeKey: VersionTreeKey
    @Autowired
    lateinit var versionGroupTreeKey: VersionGroupTreeKey

    /**
     * Created in init() and used by install() and installInLocale(); reading it before init()
     * throws, as with any unset lateinit property.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>

    @PostConstruct
    fun init() {
        name = "version[1]"
        localizationId = "youtrack.customfieldtype.singleversion"

        // Must be built before listen() so the listener registers the finished installer; the
        // installer reads versionTreeKey, which autowiring has already set when the PostConstruct
        // method runs.
        additionalInstaller = createAdditionalInstaller()
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleVersionFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleVersionField(entity)
            }
        }
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdProjectVersion>(this)
    }

    override val valueType: String
        get() = XdProjectVersion.entityType

    /**
     * A value that is already a version passes through unchanged; anything else goes through
     * toXdEntity and is cast, so an entity of another type raises ClassCastException.
     */
    override fun wrapSingleValue(value: Any): XdProjectVersion {
        return value as? XdProjectVersion ?: value.toXdEntity() as XdProjectVersion
    }

    override fun install() {
        // The version tree wraps a validity-aware tree in a wildcard prefix collection and orders
        // its matches with FieldValueComparator.
        prefixTrees.putTree(
                versionTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()),
                TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR,
                FieldValueComparator()
        )

        // The group tree is a plain prefix tree with no comparator.
        prefixTrees.putTree(
                versionGroupTreeKey,
                prefixIterableFactory.createPrefixTree(),
                TreeKeyLocation.PRIMARY, TreeKeyLocation.PRIMARY,
                null
        )

        // Passing the same locale twice skips the uninstall branch, so the first install only adds
        // keywords.
        installInLocale(XdApplicationMetaData.getLocale(), XdApplicationMetaData.getLocale())

        // Indexes every version already stored, so each can be found before any change event
        // arrives.
        additionalInstaller.install(XdProjectVersion.all().asIterable())

        super.install()
    }

    // Drops the keywords of the previous locale (and the default one) before installing those of the new locale
    fun installInLocale(currentLocale: Locale, locale: Locale) {
        // Example: switching from German to French uninstalls the German and default-locale
        // keywords, then installs French with the flag true and, because French is not the
        // default, again with false. Installing in the default locale with no switch runs only the
        // single install with true.
        if (locale != currentLocale) {
            GroupReleasedFieldValue.uninstallInLocale(additionalInstaller, currentLocale)
            GroupReleasedFieldValue.uninstallInLocale(additionalInstaller, ILocalizer.DEFAULT_LOCALE)
        }
        GroupReleasedFieldValue.installInLocale(additionalInstaller, locale, true)
        if (locale != ILocalizer.DEFAULT_LOCALE) {
            GroupReleasedFieldValue.installInLocale(additionalInstaller, locale, false)
        }
    }

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdProjectVersion, BaseFieldValue<XdProjectVersion>> {
        return object : XdSpaceSeparatedInstaller<XdProjectVersion>(versionTreeKey) {
            /**
             * Each version is keyed by its name in the space-separated tree.
             */
            override fun getOption(entity: XdProjectVersion) = entity.name

            override fun createFieldValue(entity: XdProjectVersion, matchingStart: Int): BaseFieldValue<XdProjectVersion>? {
                // A version without a bundle yields null and so gets no keyword.
                return ProjectVersionFieldValue(entity, entity.bundle ?: return null, matchingStart)
            }

            override fun requiresUpdate(old: XdProjectVersion, current: XdProjectVersion): Boolean {
                // Moving a version to another bundle also forces a re-index, because the field
                // value holds the bundle.
                return super.requiresUpdate(old, current) || old.hasChanges(XdField::bundle)
            }

            override fun listen() {
                // Subscribes this installer to XdProjectVersion changes; init() calls it once.
                transientChangesMultiplexer.addListener(XdProjectVersion, this)
            }
        }
    }
}
