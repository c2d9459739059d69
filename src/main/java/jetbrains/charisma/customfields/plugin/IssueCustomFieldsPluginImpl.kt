/*
 * Fills and repairs an issue's custom field values from its project's field settings.
 * setDefaultFiledValues writes each project field's defaults into the issue, but a field with a
 * condition is cleared instead when it is not visible in that issue. clearFieldsOnMovedIssue runs
 * after the issue's project changes. It first moves every value held by the old project's fields,
 * then refills required fields left empty, then on drafts refills fields the user cannot update,
 * and last clears fields hidden in the new project. Each step sees what earlier steps wrote, so
 * the final clearing overrides any default set before it.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.core.persistent.issue.IssueCustomFieldsPlugin
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getOldValue
import org.springframework.stereotype.Component

@Component("issueCustomFieldsPlugin")
class IssueCustomFieldsPluginImpl : IssueCustomFieldsPlugin {
    override fun setDefaultFiledValues(issue: XdIssue) {
        val projectFields = issue.project.fields
        // Fields without a condition always receive their defaults.
        projectFields.query(XdProjectCustomField::condition eq null).asSequence().forEach {
            val prototype = it.prototype
            prototype.setValues(issue, it.getDefaultValues())
        }

        // Conditional fields get defaults only when visible in this issue; otherwise their value
        // is set to null.
        projectFields.query(XdProjectCustomField::condition ne null).asSequence().forEach {
            if (it.isVisibleInIssue(issue)) {
                val prototype = it.prototype
                prototype.setValues(issue, it.getDefaultValues())
            } else {
                val prototype = it.prototype
                prototype.setValue(issue, null)
            }
        }
    }

    override fun clearFieldsOnMovedIssue(issue: XdIssue) {
        // Reads the project the issue had before the pending change; when this is null, the safe
        // calls skip the move step.
        val prevProject = issue.getOldValue(XdIssue::project)

        // Taken as an iterable because the three filters below each walk the new project's fields.
        val fields = issue.project.fields.asIterable()
        prevProject?.fields?.asSequence()?.forEach {
            it.moveValue(issue, issue.project)
        }

        //setting default values for empty fields which cannot be empty and for fields which cannot be edited
        fields.filter { !it.canBeEmpty && it.prototype.getValues(issue).isEmpty() }.forEach {
            it.prototype.setValues(issue, it.getDefaultValues())
        }

        // Only drafts have fields the user cannot update reset to their defaults.
        if (issue.isDraft) {
            fields.filter { !it.isAccessibleInIssue(Operation.UPDATE, issue) }.forEach {
                it.prototype.setValues(issue, it.getDefaultValues())
            }
        }

        //clearing the fields which are invisible in the new project
        fields.filter { !it.isVisibleInIssue(issue) }.forEach {
            it.prototype.setValue(issue, null)
        }

    }
}
