/*
 * Wires the single-value state custom field into the query parser. init() sets the type's name and
 * localization id, then builds a keyword installer for XdState entities and subscribes it to state
 * changes. install() builds two prefix trees. The first holds individual state values, filled from
 * every XdState. The second holds the resolved and unresolved group keywords. installInLocale()
 * swaps those group keywords when the locale changes. All of this uses stateInstaller, so init()
 * must run before install() or installInLocale().
 */
package jetbrains.charisma.customfields.complex.state

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.FieldValueComparator
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableFieldValueInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.complex.state.parser.GroupStateFieldValue
import jetbrains.charisma.customfields.complex.state.parser.ParserAloneStateField
import jetbrains.charisma.customfields.complex.state.parser.ParserSingleStateField
import jetbrains.charisma.customfields.complex.state.parser.StateGroupTreeKey
import jetbrains.charisma.customfields.complex.state.parser.StateTreeKey
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("stateFieldType")
class SingleStateFieldType : SingleBundleFieldType<XdState>() {

    /**
     * Created in init() and shared by install(), installInLocale() and the add/remove helpers
     * below; being lateinit, any use before init() throws.
     */
    private lateinit var stateInstaller: XdEntityKeywordInstaller<XdState, BaseFieldValue<XdState>>

    @Autowired
    lateinit var stateTreeKey: StateTreeKey

    @Autowired
    lateinit var stateGroupTreeKey: StateGroupTreeKey

    @PostConstruct
    fun init() {
        name = "state[1]"
        localizationId = "youtrack.customfieldtype.state"

        // The installer reads stateTreeKey when it is created, so this must run after autowiring,
        // which @PostConstruct provides; listen() hooks it to transient XdState changes.
        stateInstaller = createAdditionalInstaller()
        stateInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleStateFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleStateField(entity)
            }
        }
    }

    override fun createAloneCustomField(): IField = ParserAloneStateField(this)

    override fun install() {
        // The state tree must exist before stateInstaller.install fills it below. Values go into a
        // wildcard prefix collection over a validity-aware tree, ordered by FieldValueComparator.
        prefixTrees.putTree(
            stateTreeKey,
            prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()),
            TreeKeyLocation.MAJOR,
            TreeKeyLocation.MAJOR,
            FieldValueComparator()
        )

        stateInstaller.install(XdState.all().asIterable())

        // This tree gets only the group keywords added by installInLocale, and it has no
        // comparator.
        prefixTrees.putTree(
            stateGroupTreeKey,
            prefixIterableFactory.createPrefixTree(),
            TreeKeyLocation.PRIMARY,
            TreeKeyLocation.PRIMARY,
            null
        )
        // Passing the same locale twice skips the uninstall branch, so the first install only adds
        // keywords.
        installInLocale(XdApplicationMetaData.getLocale(), XdApplicationMetaData.getLocale())
        super.install()
    }

    /**
     * currentLocale is the locale whose group keywords are installed now, and locale is the
     * target. Example: going from German to French removes the German and default-locale
     * resolved/unresolved names. It then adds the French names as suggested and the default-locale
     * names as unsuggested.
     */
    fun installInLocale(currentLocale: Locale, locale: Locale) {
        // Drop the group values installed for the previous locale and the default one
        if (locale != currentLocale) {
            uninstallStateValue(GroupStateFieldValue.getResolvedInLocale(currentLocale), false)
            uninstallStateValue(GroupStateFieldValue.getUnresolvedInLocale(currentLocale), true)
            // Default-locale names are removed as well because the block below adds them again
            // whenever the target is not the default.
            uninstallStateValue(GroupStateFieldValue.getResolvedInLocale(ILocalizer.DEFAULT_LOCALE), false)
            uninstallStateValue(GroupStateFieldValue.getUnresolvedInLocale(ILocalizer.DEFAULT_LOCALE), true)
        }

        val description: String = Localization.state(locale)
        installStateValue(GroupStateFieldValue.getResolvedInLocale(locale), false, true, description)
        installStateValue(GroupStateFieldValue.getUnresolvedInLocale(locale), true, true, description)

        // When the target is the default locale, the names above already cover it, so no second
        // unsuggested copy is added.
        if (locale != ILocalizer.DEFAULT_LOCALE) {
            val defaultDescription: String = Localization.state(ILocalizer.DEFAULT_LOCALE)
            // Default-locale names stay parseable under another locale, but shouldSuggest false
            // keeps them out of suggestions.
            installStateValue(
                GroupStateFieldValue.getResolvedInLocale(ILocalizer.DEFAULT_LOCALE),
                false,
                false,
                defaultDescription
            )
            installStateValue(
                GroupStateFieldValue.getUnresolvedInLocale(ILocalizer.DEFAULT_LOCALE),
                true,
                false,
                defaultDescription
            )
        }
    }

    private fun installStateValue(name: String, unresolved: Boolean, shouldSuggest: Boolean, description: String) {
        stateInstaller.add(
            stateGroupTreeKey,
            name,
            GroupStateFieldValue(unresolved, name, description, shouldSuggest)
        )
    }

    private fun uninstallStateValue(name: String, unresolved: Boolean) {
        // The predicate limits removal to a GroupStateFieldValue whose unresolved flag matches, so
        // only the value of the given kind is dropped.
        stateInstaller.remove(stateGroupTreeKey, name, predicate(unresolved))
    }

    override val valueType: String
        get() = "State"

    /**
     * These are the trees this type's values live in. Only stateTreeKey and stateGroupTreeKey are
     * created in install().
     */
    override fun getTreeKeys(): Iterable<PrefixIterableKey<*>> {
        return listOf(
            emptyCustomFieldTreeKey,
            stateTreeKey,
            stateGroupTreeKey,
            archivedGroupValueTreeKey
        )
    }

    override fun getKey(): StateTreeKey {
        return stateTreeKey
    }

    override fun createBundle(name: String): XdStatesBundle {
        return XdStatesBundle.new { this.name = name }
    }

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdState, BaseFieldValue<XdState>> {
        return object : LocalizableFieldValueInstaller<XdState>(stateTreeKey) {
            /**
             * A state with no bundle yields null and is not installed as a keyword. This differs
             * from createUnsuggestableValue only by passing matchingStart through and by the last
             * flag.
             */
            override fun createFieldValue(entity: XdState, matchingStart: Int): BaseFieldValue<XdState>? {
                val bundle = entity.bundle
                return if (bundle == null) {
                    null
                } else LocalizableBundleCustomFieldValue(
                    entity,
                    bundle,
                    matchingStart,
                    singleStateFieldType as BundleCustomFieldType<*, *>,
                    false
                )
            }

            override fun createUnsuggestableValue(entity: XdState): BaseFieldValue<XdState>? {
                val bundle = entity.bundle
                return if (bundle == null) null else LocalizableBundleCustomFieldValue(
                    entity,
                    bundle,
                    0,
                    singleStateFieldType as BundleCustomFieldType<*, *>,
                    true
                )
            }

            /**
             * Registers on the outer type's transientChangesMultiplexer for XdState, so state
             * edits reach this installer.
             */
            override fun listen() {
                this@SingleStateFieldType.transientChangesMultiplexer.addListener(
                    XdState,
                    this
                )
            }
        }
    }

    override fun wrapSingleValue(value: Any): XdState {
        // Values that are already XdState are returned as they are, and anything else goes through
        // toXdEntity.
        return value as? XdState ?: toXdEntity(value)
    }

    companion object {
        fun predicate(unresolved: Boolean): IPredicate {
            // Accepts only a GroupStateFieldValue whose unresolved flag equals the argument; null
            // or any other type is rejected.
            return IPredicate { value: Any? -> value is GroupStateFieldValue && value.isUnresolved == unresolved }
        }
    }
}
