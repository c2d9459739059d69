/*
 * Supplies the predefined issue-type field, a single-choice enumeration whose bundle is filled
 * from the Types enum. After Spring constructs the component, init sets its ordinal and
 * localization keys. createBundle then makes a new enum bundle and adds one value per
 * non-deprecated type. Each value is named in the default locale and gets a localized name only
 * when the application locale differs. getValues exposes every type for translation.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.springframework.stereotype.Component

@Component("issueType")
class IssueTypeSuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {
    /**
     * The default value is Bug, rendered in the current application locale rather than in the
     * default locale.
     */
    override val defaultValueName: String get() = Types.BUG.presentation()

    @PostConstruct
    fun init() {
        ordinal = 1
        emptyFieldTextLocalizationId = Localization.noType
        fieldNameLocalizationId = Localization.typeName
        fieldBundleLocalizationId = Localization.typeBundleName
    }

    override val customFieldType: CustomFieldType<*, *> get() = singleEnumFieldType

    override fun createBundle(name: String) = XdEnumFieldsBundle.new { this.name = name }.also {
        // Deprecated types are skipped, so a new bundle receives eight values with ordinals 0 to
        // 7; the two deprecated constants stay in the enum only for getValues.
        Types.values().filter { !it.deprecated }.forEach { type -> type.create(it) }
    }

    override fun bundleMatchesType(bundle: XdBundle<*>): Boolean = bundle is XdEnumFieldsBundle

    enum class Types(
            private val valueOrdinal: Int,
            private val localizationId: String,
            val deprecated: Boolean = false
    ) : TranslatableEnum {

        BUG(0, "youtrack.type.bug"),
        COSMETICS(1, "youtrack.type.cosmetics"),
        EXCEPTION(2, "youtrack.type.exception"),
        FEATURE(3, "youtrack.type.feature"),
        TASK(4, "youtrack.type.task"),
        USABILITY_PROBLEM(5, "youtrack.type.usability_problem"),
        PERFORMANCE_PROBLEM(6, "youtrack.type.performance_problem"),
        EPIC(7, "youtrack.type.epic"),
        META_ISSUE_DEPRECATED(8, "youtrack.type.meta_issue", deprecated = true),
        AUTO_REPORTED_EXCEPTION_DEPRECATED(9, "youtrack.type.auto_reported_exception", deprecated = true);

        fun presentation() = presentation(XdApplicationMetaData.getLocale())
        override fun presentation(locale: Locale): String = localizer.getMsgInLocale(localizationId, locale)

        fun create(bundle: XdEnumFieldsBundle) = XdEnumField.new {
            this.bundle = bundle
            name = this@Types.presentation(ILocalizer.DEFAULT_LOCALE)
            // localizedName stays unset when the application runs in the default locale, or when
            // its translation reads the same as the default name.
            if (ILocalizer.DEFAULT_LOCALE != XdApplicationMetaData.getLocale() && name != this@Types.presentation())
                localizedName = this@Types.presentation()
            ordinal = this@Types.valueOrdinal
        }
    }

    /**
     * Returns all ten constants, deprecated ones included, unlike createBundle.
     */
    override fun getValues(): Iterable<TranslatableEnum> = Types.values().asIterable()
}
