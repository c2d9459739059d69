/*
 * Supplies the predefined issue State field, a bundle-backed field of the single-state type. init
 * sets its ordinal and localization ids after the component is built. createBundle makes a states
 * bundle and adds an XdState for each enum constant with createByDefault, which is every constant
 * except NEW. The same enum serves as the list of translatable values.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.springframework.stereotype.Component

@Component("issueState")
class IssueStateSuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {
    @PostConstruct
    fun init() {
        ordinal = 2
        emptyFieldTextLocalizationId = Localization.noState
        fieldNameLocalizationId = Localization.stateName
        fieldBundleLocalizationId = Localization.stateBundleName
    }

    override val customFieldType: CustomFieldType<*, *> get() = singleStateFieldType

    /**
     * Read from the localizer on each access, so it follows the current application locale.
     */
    override val defaultValueName: String get() = States.SUBMITTED.presentation()

    /**
     * Only states bundles can back this field.
     */
    override fun bundleMatchesType(bundle: XdBundle<*>) = bundle is XdStatesBundle

    override fun createBundle(name: String): XdFieldBundle<*> =
        XdStatesBundle.new {
            this.name = name
        }.also { bundle ->
            States.values().filter { it.createByDefault }.forEach { it.create(bundle) }
        }

    override fun getValues(): Iterable<TranslatableEnum> = States.values().toList()

    /**
     * Each constant holds a message key, the ordinal and resolved flag copied into the XdState it
     * creates, an optional description key, and whether the default bundle includes it.
     */
    enum class States(private val localizationId: String,
                      private val valueOrdinal: Int,
                      private val isResolved: Boolean,
                      private val descriptionId: String? = null,
                      val createByDefault: Boolean = true) : TranslatableEnum {
        // Ordinals run from 0 to 12 in declaration order; from CANT_REPRODUCE on, the constants
        // are resolved, except NEW.
        SUBMITTED("youtrack.state.submitted", 0, false),
        OPEN("youtrack.state.open", 1, false),
        IN_PROGRESS("youtrack.state.in_progress", 2, false),
        TO_BE_DISCUSSED("youtrack.state.to_be_discussed", 3, false),
        REOPENED("youtrack.state.reopened", 4, false),
        CANT_REPRODUCE("youtrack.state.cant_reproduce", 5, true),
        DUPLICATE("youtrack.state.duplicate", 6, true),
        FIXED("youtrack.state.fixed", 7, true),
        WONT_FIX("youtrack.state.wont_fix", 8, true),
        INCOMPLETE("youtrack.state.incomplete", 9, true, "yoturack.state.incomplete.description"),
        OBSOLETE("youtrack.state.obsolete", 10, true),
        VERIFIED("youtrack.state.verified", 11, true, "yoturack.state.verified.description"),
        // Not created in the out-of-the-box bundle
        NEW("youtrack.state.new", 12, false, null, false);

        fun presentation(): String = presentation(XdApplicationMetaData.getLocale())

        override fun presentation(locale: Locale) = localizer.getMsgInLocale(localizationId, locale)

        fun create(bundle: XdStatesBundle): XdState {
            return XdState.new {
                this.bundle = bundle
                // The stored name always uses the default locale, so it does not depend on server
                // settings.
                this.name = presentation(ILocalizer.DEFAULT_LOCALE)
                // localizedName is set only when the application locale differs from the default
                // and gives different text; if the two texts match, localizedName stays unset.
                if (ILocalizer.DEFAULT_LOCALE != XdApplicationMetaData.getLocale() &&
                    this.name != this@States.presentation()) {

                    this.localizedName = presentation()
                }
                this.ordinal = valueOrdinal
                // Only INCOMPLETE and VERIFIED have a description key, which is translated in the
                // server locale.
                descriptionId?.let { description = localizer.localizedMsgInServerLocale(it) }
                // Inside the builder, the unqualified isResolved is the new XdState's property, so
                // the enum's own flag must be reached through this@States.
                isResolved = this@States.isResolved
            }
        }
    }
}
