/*
 * Decides whether an issue counts as resolved from its project's single-state custom fields.
 * isResolved first finds the project fields whose prototype carries the single-state type name. It
 * keeps those visible for the issue and reads each one's state value. The issue is resolved only
 * if at least one state is set and every set state is resolved.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Service

@Service("issueResolvedStatusProvider")
class IssueResolvedStatusProviderImpl : IssueResolvedStatusProvider {
    override fun isResolved(issue: XdIssue): Boolean = isResolvedByStates(issue, findStateProjectFields(issue.project))

    fun findStateProjectFields(project: XdProject): List<XdProjectCustomField> {
        val typeName: String = customFieldTypesManager.getTypeName(singleStateFieldType)
        return XdProjectCustomField.query((XdProjectCustomField::project eq project) and
                (XdProjectCustomField::prototype
                .matches(XdCustomFieldPrototype::typeName eq typeName))).toList()
    }

    fun isResolvedByStates(issue: XdIssue, stateProjectFields: List<XdProjectCustomField>): Boolean {
        val fields: List<XdProjectCustomField> = stateProjectFields.filter {
            // A field with no condition counts as visible, so only fields whose condition hides
            // them for this issue are dropped.
            it.condition?.isVisibleInIssue(issue) ?: true
        }
        val states: List<XdState> = fields.mapNotNull { it.prototype.getValue(issue) as XdState? }
        // Without this check, all() on an empty list would return true. For example, with one
        // field set to a resolved state and another left empty, the empty one is skipped and the
        // result is true; with both empty, it is false.
        if (states.isEmpty()) {
            return false
        }
        return states.all { it.isResolved }
    }

}
