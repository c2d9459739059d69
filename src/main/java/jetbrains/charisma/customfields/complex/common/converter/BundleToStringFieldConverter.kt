/*
 * Converts a bundle-typed custom field into a string field. The init block sets the source and
 * target types and builds a name from both type names. The overrides then produce the new
 * defaults, which keep only the null-value text, and the new values, which become one string
 * joining the presentations.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.simple.common.stringFieldType
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.core.l10n.localizer

class BundleToStringFieldConverter(from: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {
    init {
        this.from = from
        this.to = stringFieldType
        name = from.name + "_" + stringFieldType.name
        // Kept as a lambda, so the message is looked up each time the name is requested.
        localizedNameGetter = { localizer.localizedMsg("ChangeBundleTypeConverter.convert_to", to.namePresentation) }
    }

    /**
     * Only the null-value text carries over to the new defaults, and null defaults stay null.
     */
    override fun getNewDefaults(defaults: XdCustomFieldDefaults?) = defaults?.let {
        XdCustomFieldDefaults.new {
            nullValueText = defaults.nullValueText
        }
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField) = when {
        // With no values the result is an empty list, not an empty string.
        values.isEmpty() -> listOf()
        else -> listOf(values.filterIsInstance<XdField>().joinToString {
            // Non-XdField values are skipped; presentations "Open" and "Fixed" give the single
            // value "Open, Fixed".
            it.presentation
        })
    }
}
