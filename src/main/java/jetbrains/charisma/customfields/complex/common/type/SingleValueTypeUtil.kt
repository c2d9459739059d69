/*
 * Adds or removes the one value of a single-value field without overwriting a value that is
 * already set.
 */
package jetbrains.charisma.customfields.complex.common.type

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue

object SingleValueTypeUtil {
    fun addValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) {
        // Adding is ignored when a value is present, so an existing value wins.
        if (prototype.getValue(issue) == null) {
            prototype.setValue(issue, value)
        }
    }

    fun removeValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any) {
        // The field is cleared only when the current value equals the one being removed.
        if (prototype.getValue(issue) == value) {
            prototype.setValue(issue, null)
        }
    }
}
