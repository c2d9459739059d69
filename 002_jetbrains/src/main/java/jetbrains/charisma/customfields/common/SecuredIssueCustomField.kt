package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security

/**
 * Both constructor arguments default to null, but nearly every member dereferences them with !!,
 * so issue and projectCustomField must be set before any getter or check runs.
 */
open class SecuredIssueCustomField(issue: Issue? = null, open val projectCustomField: ProjectCustomField? = null) : IssueCustomField(issue) {
    override val id: String get() = projectCustomField!!.id
    override val name: String
        get() = projectCustomField!!.xdEntity.prototype.name

    @Suppress("unused")
    open val isUpdatable: Boolean
        get() = canUpdate()

    open fun canAccess(): Boolean {
        val field = projectCustomField!!.xdEntity
        val condition = field.condition
        val user = xdLoggedInUser
        // A condition that hides the field for this issue denies access even to system and service
        // users. A null condition means the field is always visible.
        return if (condition == null || condition.isVisibleInIssue(issue!!.xdEntity)) {
            user.isSystem || user.isService || customFieldsSecurity.getPermittedProjectCustomFieldSet(user, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED).contains(field)
        } else false
    }

    /**
     * Unlike canAccess, this ignores the field's visibility condition.
     */
    override fun canUpdate(): Boolean =
        projectCustomField!!.xdEntity.isAccessibleInIssueIgnoreCondition(Operation.UPDATE, issue!!.xdEntity)

    @JsonIgnore
    open var rawValue: Any?
        get() = prototype.getValue(issue!!.xdEntity)
        set(value) = prototype.setValue(issue!!.xdEntity, value)

    /**
     * Needs projectCustomField.field to be set as well as projectCustomField.
     */
    @JsonIgnore
    val prototype: XdCustomFieldPrototype
        get() = projectCustomField!!.field!!.xdEntity
}
