/*
 * Lets a project custom field's value on one issue be read and written, with checks for visibility
 * and permission. The field's id and name come from the project field's entity. The raw value goes
 * through the field prototype straight to the issue entity. Both constructor arguments default to
 * null, but the members dereference them with !!, so both must be set before any member is used.
 * Subclasses get helpers that reject a missing value and record a move command for the request.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.persistent.GapContext
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security

open class SecuredIssueCustomField(issue: Issue? = null, open val projectCustomField: ProjectCustomField? = null) : IssueCustomField(issue) {
    override val id: String get() = projectCustomField!!.id
    override val name: String
        get() = projectCustomField!!.xdEntity.prototype.name

    @Suppress("unused")
    open val isUpdatable: Boolean
        get() = canUpdate()

    override fun canAccess(): Boolean {
        val field = projectCustomField!!.xdEntity
        val condition = field.condition
        val user = xdLoggedInUser
        // If the field's condition hides it for this issue, the result is false for every user,
        // including system users; with no condition the check goes on to the user test.
        return if (condition == null || condition.isVisibleInIssue(issue!!.xdEntity)) {
            // System and service users pass without a permission lookup; other users need the
            // field to be in their permitted set for that access mode.
            user.isSystem || user.isService || customFieldsSecurity.getPermittedProjectCustomFieldSet(user, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED).contains(field)
        } else false
    }

    /**
     * This check goes through isAccessibleInIssueIgnoreCondition rather than the condition test in
     * canAccess, so the two checks can disagree for the same field.
     */
    override fun canUpdate(): Boolean =
        projectCustomField!!.xdEntity.isAccessibleInIssueIgnoreCondition(Operation.UPDATE, issue!!.xdEntity)

    /**
     * It is left out of JSON, and reads and writes reach the issue entity directly, with no
     * canAccess or canUpdate check made here.
     */
    @get:JsonIgnore
    override var rawValue: Any?
        get() = prototype.getValue(issue!!.xdEntity)
        set(value) = prototype.setValue(issue!!.xdEntity, value)

    /**
     * It is reached through projectCustomField.field and throws if either of them is null.
     */
    @get:JsonIgnore
    val prototype: XdCustomFieldPrototype
        get() = projectCustomField!!.field!!.xdEntity

    /**
     * A field that can't be empty refuses an empty [value].
     */
    protected fun checkNotEmptyValue(field: SecuredIssueCustomField, value: Any?) {
        // Only null counts as empty here, and only fields whose canBeEmpty is false reject it.
        if (value == null && !field.projectCustomField!!.xdEntity.canBeEmpty) {
            throw FieldException("value", field.javaClass, message = localizer.localizedMsg("Helpers.field_is_required", field.name))
        }
    }

    /**
     * Records for the request the command that sets [value] to the field in [issue], such as
     * "State Fixed".
     */
    protected fun setMoveCommand(projectField: XdProjectCustomField, issue: XdIssue, value: Any?) {
        // The renderer is given the field's nullValueText, so a null value is shown as that text.
        val text = projectField.prototype.type.getValueRenderer(projectField.nullValueText ?: "").render(value, DetalizationLevel.PRIMITIVE_NO_LOCALIZATION)
        // The command is stored in the request's GapContext against the issue's entity.
        GapContext.value.addMoveCommand(issue.entity, "${projectField.prototype.name} $text")
    }
}
