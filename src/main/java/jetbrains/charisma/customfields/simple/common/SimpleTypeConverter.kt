/*
 * Converter that keeps only the first of a field's values and maps it through getNewValue. Empty
 * input returns an empty list, and a null result is dropped.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.persistence.XdProjectCustomField

abstract class SimpleTypeConverter : ChangingPrototypeCustomFieldConverter() {
    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        return listOfNotNull(getNewValue(values.firstOrNull() ?: return emptyList()))
    }

    protected abstract fun getNewValue(value: Any): Any?
}
