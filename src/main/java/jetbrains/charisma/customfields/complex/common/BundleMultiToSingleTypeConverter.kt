package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.complex.common.converter.MultiToSingleTypeConverter
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.toList

/**
 * Turns a field of several values from a bundle into one of a single value: the defaults, of the
 * prototype and of each project, keep their first value only.
 */
abstract class BundleMultiToSingleTypeConverter : MultiToSingleTypeConverter() {
    override fun convertDefaultValues(prototype: XdCustomFieldPrototype) {
        (prototype.defaults as? XdBundleCustomFieldDefaults)?.let { keepFirst(it.defaultValues) }
        prototype.instances.asSequence().filterIsInstance<XdBundleProjectCustomField>().forEach { keepFirst(it.defaultValues) }
    }

    private fun keepFirst(values: XdMutableQuery<XdField>) {
        values.drop(1).toList().forEach { values.remove(it) }
    }
}
