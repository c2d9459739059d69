/*
 * Spring component "userFields" that answers assignee questions by reading a project's
 * issueAssignee field. Each lookup goes from the project to that field, then to its user bundle,
 * then to the bundle's users or groups. A missing field, a field that is not a user field, or a
 * missing bundle gives an empty query instead of null. The Entity overloads convert to XdProject
 * and return the raw entity iterables.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.charisma.service.UserFields
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component("userFields")
class UserFieldsImpl : UserFields {
    override fun getAssignees(project: Entity): Iterable<Entity> {
        return getAssignees(project.toXd<XdProject>()).entityIterable
    }

    override fun getAssignees(project: XdProject): XdQuery<XdUser> {
        // Returns users in the order the bundle sorts them.
        return getAssigneeBundle(project)?.getSortedUsers() ?: emptyQuery(XdUser)
    }

    override fun getAssigneeGroups(project: XdProject): XdQuery<XdUserGroup> {
        return getUserAssigneeField(project)?.bundle?.groups ?: emptyQuery(XdUserGroup)
    }

    private fun getAssigneeBundle(project: XdProject): XdUsersBundle? {
        return getUserAssigneeField(project)?.bundle
    }

    /**
     * Returns null both for a null project and when the project's assignee field is not an
     * XdUserProjectCustomField.
     */
    private fun getUserAssigneeField(project: XdProject?): XdUserProjectCustomField? {
        if (project == null) {
            return null
        }
        return issueAssignee.getProjectField(project) as? XdUserProjectCustomField
    }

    override fun getAssigneeGroups(project: Entity): Iterable<Entity> {
        return getAssigneeGroups(project.toXd<XdProject>()).entityIterable
    }

    /**
     * Reads the issue's assignee values through the field prototype and casts them to
     * Iterable<XdUser> without checking the elements. A null at any step falls back to an empty
     * iterable.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getIssueAssignees(issue: XdIssue): Iterable<XdUser> = (getUserAssigneeField(issue.project)?.prototype?.getValues(issue) as Iterable<XdUser>?
            ?: emptyQuery(XdUser).asIterable())

    override fun getUserValueForTabooName(user: XdUser): IFieldValue<*>? {
        return UserFieldValue(user, 0)
    }

    /**
     * The check is delegated to singleUserFieldType, so it is the same for every caller.
     */
    override fun isUserTabooName(name: String): Boolean {
        return singleUserFieldType.isUserTabooName(name)
    }
}
