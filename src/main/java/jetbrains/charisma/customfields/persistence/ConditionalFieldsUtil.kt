/*
 * Sets to null each project field that is not visible in this issue.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable

fun XdIssue.satisfyConditions() {
    for (field in project.fields.asIterable()) {
        if (!field.isVisibleInIssue(this)) {
            field.prototype.setValue(this, null)
        }
    }
}
