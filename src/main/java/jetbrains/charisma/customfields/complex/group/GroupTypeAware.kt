/*
 * Connects both group field types to the wrappers the REST and issue layers use.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class GroupTypeAware : CustomFieldTypeAware {
    /**
     * Declares both the single and the multi group types, so this one handler serves either kind.
     */
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleGroupFieldType, multiGroupFieldType)
    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(GroupProjectCustomField::class.java, value)
    /**
     * The multi-value flag of the field type picks the issue wrapper class. pcf.field must be set,
     * or the !! throws NullPointerException.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            when {
                pcf.field!!.fieldType.isMultiValue -> MultiGroupIssueCustomField(issue, pcf)
        else -> SingleGroupIssueCustomField(issue, pcf)
    }
}
