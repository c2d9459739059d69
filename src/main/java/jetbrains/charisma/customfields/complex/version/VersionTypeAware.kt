/*
 * Maps stored entities of the single and multi version field types to their REST classes. Defaults
 * become `VersionBundleCustomFieldDefaults` and project fields become `VersionProjectCustomField`.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The REST entities of the version field types.
 */
open class VersionTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleVersionFieldType, multiVersionFieldType)

    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap(VersionBundleCustomFieldDefaults::class.java, value)

    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(VersionProjectCustomField::class.java, value)

    /**
     * The choice follows the prototype's field type: a multi-value type gets
     * `MultiVersionIssueCustomField` and any other gets `SingleVersionIssueCustomField`. A project
     * field whose `field` is null throws `NullPointerException`.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            if (pcf.field!!.fieldType.isMultiValue) MultiVersionIssueCustomField(issue, pcf) else SingleVersionIssueCustomField(issue, pcf)
}
