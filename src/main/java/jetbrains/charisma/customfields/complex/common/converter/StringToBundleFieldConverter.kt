/*
 * Converts a string custom field into one bundle-backed field type chosen at construction. The
 * init block sets the source, the target, an identifier joining both type names and a lazily
 * localized label. During conversion, defaults keep only their null-value text, each string value
 * is matched to or added as an element of the project field's bundle, and a new project field that
 * would share the prototype's default bundle gets its own copy.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.simple.common.stringFieldType
import jetbrains.youtrack.core.l10n.localizer

open class StringToBundleFieldConverter(to: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {
    init {
        from = stringFieldType
        this.to = to
        name = "${stringFieldType.name}_${to.name}"
        // Kept as a lambda, so the message is localized each time the label is read rather than at
        // construction.
        localizedNameGetter = {
            localizer.localizedMsg("ChangeBundleTypeConverter.convert_to", to.namePresentation)
        }
    }

    override fun getNewDefaults(defaults: XdCustomFieldDefaults?): XdCustomFieldDefaults? {
        return when {
            // Null defaults stay null, so no bundle defaults entity is created.
            defaults == null -> null
            else -> XdBundleCustomFieldDefaults.new {
                // Only the null-value text carries over; no default bundle is set here.
                nullValueText = defaults.nullValueText
            }
        }
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        // A project field without a bundle yields no values, so all old string values are dropped.
        if (projectField !is XdBundleProjectCustomField) {
            return emptyList()
        }

        // Multi-value targets take comma-separated strings
        val list =
                if (to.isMultiValue()) values.filterIsInstance<String>().flatMap { it.split(",") }.filter { it.isNotBlank() }
                else values.filterIsInstance<String>()

        // Example: a multi-value target with values "a, b", "" and 5 drops 5, splits into "a", "
        // b" and "", discards the blank, then trims and resolves "a" and "b".
        return list
                .map { it.trim() }
                .map { projectField.bundle.findOrCreateElement(it) }
    }

    override fun createProjectField(oldProjectField: XdProjectCustomField, newPrototype: XdCustomFieldPrototype): XdProjectCustomField {
        // The base class builds the field first; only bundle fields need the check below.
        val projectField = super.createProjectField(oldProjectField, newPrototype)
        if (projectField !is XdBundleProjectCustomField) {
            return projectField
        }

        val bundle = projectField.bundle
        val bundleDefaults = newPrototype.defaults as? XdBundleCustomFieldDefaults
        // When the new field points at the very bundle held by the prototype's defaults, it is
        // given a copy under a unique name built from "bundle", so it no longer references the
        // defaults' bundle.
        if (bundle == bundleDefaults?.bundle) {
            projectField.bundle = projectField.bundle.createCopy(XdBundle.generateUniqueBundleName("bundle")) as XdFieldBundle
        }
        return projectField
    }
}
