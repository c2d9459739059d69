/*
 * Defines the priority field as an enum-bundle supplied field whose new bundles are seeded with
 * five fixed values. The Priorities enum holds each value's color index, position in the bundle
 * and localization id. It resolves display text through the localizer, either for a given locale
 * or for the application locale. As TranslatableBundleValuesProvider, the class exposes those enum
 * values.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.springframework.stereotype.Component

@Component("issuePriority")
class IssuePrioritySuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {
    @PostConstruct
    fun init() {
        ordinal = 0
        emptyFieldTextLocalizationId = Localization.noPriority
        fieldNameLocalizationId = Localization.priorityName
        fieldBundleLocalizationId = Localization.priorityBundleName
    }

    /**
     * Read again on each access, this returns NORMAL's text in whatever the application locale is
     * at that moment.
     */
    override val defaultValueName: String
        get() = Priorities.NORMAL.presentation()

    override val customFieldType: CustomFieldType<*, *>
        get() = singleEnumFieldType

    override fun bundleMatchesType(bundle: XdBundle<*>) = bundle is XdEnumFieldsBundle

    override fun createBundle(name: String): XdFieldBundle<*> {
        val bundle = XdEnumFieldsBundle.new { this@new.name = name }
        // Values are created in declaration order, from SHOW_STOPPER at position 0 through MINOR
        // at position 4.
        Priorities.values().forEach { it.create(bundle) }
        return bundle
    }

    /**
     * The color runs from 20 for SHOW_STOPPER down to 16 for MINOR, and valueOrdinal sets the
     * value's position within the bundle.
     */
    enum class Priorities(val color: Int, val valueOrdinal: Int, private val localizationId: String) : TranslatableEnum {
        SHOW_STOPPER(20, 0, "youtrack.priority.show_stopper"),
        CRITICAL(19, 1, "youtrack.priority.critical"),
        MAJOR(18, 2, "youtrack.priority.major"),
        NORMAL(17, 3, "youtrack.priority.normal"),
        MINOR(16, 4, "youtrack.priority.minor");

        fun presentation(): String {
            // Uses the application locale, so the same value can return different text after a
            // locale change.
            return presentation(XdApplicationMetaData.getLocale())
        }

        override fun presentation(locale: Locale) = getLocalizer().getMsgInLocale(localizationId, locale)

        fun create(bundle: XdEnumFieldsBundle): XdEnumField {
            return XdEnumField.new {
                this.bundle = bundle
                // The stored name is always the default-locale text, so it does not depend on the
                // application locale at creation time.
                name = presentation(ILocalizer.DEFAULT_LOCALE)
                // Store a localized name only when the application locale gives a different text
                if (ILocalizer.DEFAULT_LOCALE != XdApplicationMetaData.getLocale() && name != this@Priorities.presentation()) {
                    localizedName = presentation()
                }
                // Position comes from valueOrdinal rather than the enum's own ordinal, though for
                // these five values the two are equal.
                ordinal = valueOrdinal
                colorIndex = color
            }
        }
    }

    override fun getValues(): Iterable<TranslatableEnum> {
        // Builds a new list of all five values on each call.
        return Priorities.values().toList()
    }
}
