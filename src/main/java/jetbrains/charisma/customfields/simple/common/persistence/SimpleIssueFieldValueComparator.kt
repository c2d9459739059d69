/*
 * Orders two simple field values by their own natural ordering when both are SimpleIssueFieldValue
 * holding Comparable values. In every other case, including nulls or other value kinds, it defers
 * to baseCustomFieldValueComparator.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.youtrack.api.parser.IFieldValue

object SimpleIssueFieldValueComparator : Comparator<IFieldValue<*>> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(o1: IFieldValue<*>?, o2: IFieldValue<*>?): Int {
        if (o1 is SimpleIssueFieldValue<*> && o2 is SimpleIssueFieldValue<*>) {
            val v1 = o1.fieldValue
            val v2 = o2.fieldValue
            if (v1 is Comparable<*> && v2 is Comparable<*>) {
                // compareTo is called with no type check, so the two values must be of mutually
                // comparable types.
                return (v1 as Comparable<Any>).compareTo(v2)
            }
        }
        return baseCustomFieldValueComparator.compare(o1, o2)
    }
}
