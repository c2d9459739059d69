/*
 * Sorts issues by a single field, handing the actual ordering to the field together with an
 * optional direction.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.parser.SortProperty
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

class FieldSort(val field: IField, val sortDirection: Boolean?, val isReadOnly: Boolean = false) : SortProperty {

    override fun sort(issues: XdQuery<XdIssue>, context: IContext): XdQuery<XdIssue> {
        return field.sort(issues, sortDirection)
    }

    /**
     * A null direction yields an empty suffix; true yields a space plus LiteralUtils.asc and false
     * a space plus LiteralUtils.desc.
     */
    val sortDirectionString: String
        get() = if (sortDirection == null) "" else " " + if (sortDirection) LiteralUtils.asc else LiteralUtils.desc

    /**
     * Only the field's presentation is hashed, while equals also compares direction, so two sorts
     * differing only in direction share a hash code; isReadOnly affects neither.
     */
    override fun hashCode(): Int {
        return field.presentation.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        val that = other as? FieldSort ?: return false

        return that.field == field && that.sortDirection == sortDirection
    }
}
