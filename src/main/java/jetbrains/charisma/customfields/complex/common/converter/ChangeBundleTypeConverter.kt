/*
 * Converts a bundle-backed custom field from one bundle type to another. The constructor records
 * the source and target types and a name joined from both. getNewValues maps each old value to an
 * element of the new field's bundle by name. getNewDefaults moves the default bundle and default
 * values to the target type. It reads the default value names before clearing them, then resolves
 * them again by name against the new bundle.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.core.l10n.localizer
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList

class ChangeBundleTypeConverter(from: BundleCustomFieldType<*, *>, to: BundleCustomFieldType<*, *>) : ChangingPrototypeCustomFieldConverter() {
    init {
        this.from = from
        this.to = to
        name = from.name + "_" + to.name
        localizedNameGetter = { localizer.localizedMsg("ChangeBundleTypeConverter.convert_to", to.namePresentation) }
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        val newField = projectField as XdBundleProjectCustomField
        // Values that are not XdField are dropped. Each remaining value is resolved by name
        // through findOrCreateElement on the new field's bundle.
        return values.filterIsInstance<XdField>().map { newField.bundle.findOrCreateElement(it.name) }
    }

    override fun getNewDefaults(defaults: XdCustomFieldDefaults?) = when {
        defaults !is XdBundleCustomFieldDefaults -> null
        else -> {
            // Names are captured before the clear on the next line, because after it the old
            // elements can no longer be read from defaultValues.
            val defaultValues = defaults.defaultValues.toList().map { it.name }
            defaults.defaultValues.clear()
            when {
                // With no default bundle, the defaults come back with an empty value list.
                defaults.bundle == null -> defaults
                else -> {
                    // copy the default bundle into a new one of the target type and re-resolve defaults by name
                    val newBundle = (to as BundleCustomFieldType<*,*>)
                            .createBundle(UniqueBundleNameUtil.generateUniqueName(defaults.prototype.name))
                    // The new bundle gets a unique name derived from the prototype's name. The old
                    // bundle's content is copied into it before defaults point at it.
                    defaults.bundle!!.copyToAnotherBundle(newBundle)
                    defaults.bundle = newBundle
                    // mapNotNull skips names with no match in the new bundle. For example,
                    // defaults [A, B] where only A is found end up as [A].
                    defaults.defaultValues.addAll(defaultValues.mapNotNull { it -> newBundle.findElement(it) })
                    defaults
                }
            }
        }
    }
}
