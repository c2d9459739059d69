/*
 * Maps stored entities to the REST wrapper types for user custom fields, covering both the
 * single-user and multi-user field types. Defaults and project fields are wrapped through
 * XodusDatabase. For issue fields, the class is chosen by the field type's multi-value flag.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class UserTypeAware : CustomFieldTypeAware {
    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap<UserCustomFieldDefaults>(UserCustomFieldDefaults::class.java, value)
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleUserFieldType, multiUserFieldType)
    override fun wrapProjectCustomField(value: Entity): ProjectCustomField =
            XodusDatabase.wrap<UserProjectCustomField>(UserProjectCustomField::class.java, value)

    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField {
        // pcf.field must be set, or the !! throws. A multi-value type yields
        // MultiUserIssueCustomField, and any other type yields SingleUserIssueCustomField.
        return if (pcf.field!!.fieldType.isMultiValue) {
            MultiUserIssueCustomField(issue, pcf)
        } else
            SingleUserIssueCustomField(issue, pcf)
    }


}
