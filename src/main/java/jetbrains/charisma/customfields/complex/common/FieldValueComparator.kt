package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.parser.IFieldValue

/**
 * Orders the values of bundle fields found together in a prefix tree: values of bundle elements
 * by ordinal, then by name ([XdFieldComparator]); other values by name.
 */
class FieldValueComparator<T : IFieldValue<*>> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val firstField = first.fieldValue as? XdField
        val secondField = second.fieldValue as? XdField
        return if (firstField != null && secondField != null) {
            XdFieldComparator.compare(firstField, secondField)
        } else {
            baseCustomFieldValueComparator.compare(first, second)
        }
    }
}
