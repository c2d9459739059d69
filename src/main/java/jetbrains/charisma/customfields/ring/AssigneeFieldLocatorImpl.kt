/*
 * Finds the user-type project field that serves as a project's assignee field and exposes that
 * field's users bundle. The bundle getter reuses the field lookup, so both return null together
 * when the project has no user field at all.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.firstOrNull
import org.springframework.stereotype.Component

@Component("assigneeFieldLocator")
class AssigneeFieldLocatorImpl {
    // Falls back to the first user field of the project when the assignee field is not attached
    fun getAssigneeFieldForProject(project: XdProject): XdUserProjectCustomField? =
            issueAssignee.getProjectField(project) as? XdUserProjectCustomField ?:
                    project.fields.filterIsInstance(XdUserProjectCustomField).firstOrNull()

    /**
     * If the predefined assignee field is attached but is not a user field, the safe cast yields
     * null and the first user field is used instead.
     */
    fun getAssigneeFieldBundle(project: XdProject): XdUsersBundle? {
        val projectField = getAssigneeFieldForProject(project)
        return projectField?.bundle
    }
}
