/*
 * Orders custom field values so that null and empty values come before all others.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.youtrack.api.parser.IFieldValue
import org.springframework.stereotype.Component

@Component("baseCustomFieldValueComparator")
open class DefaultCustomFieldComparator : Comparator<IFieldValue<*>> {

    override fun compare(first: IFieldValue<*>?, second: IFieldValue<*>?) = when {

        // Two empty values are compared by name, and a null first name makes them equal.
        second != null && first != null
                && second is EmptyCustomFieldValue && first is EmptyCustomFieldValue -> first.name?.compareTo(second.name.orEmpty()) ?: 0

        // A real value sorts after a null or empty one; two real values compare by name, with null
        // names treated as empty.
        first != null && first !is EmptyCustomFieldValue -> if (second == null || second is EmptyCustomFieldValue) 1 else first.name.orEmpty().compareTo(second.name.orEmpty())

        else -> if (second == null || second is EmptyCustomFieldValue) 0 else -1
    }
}
