/*
 * Connects the two build field types to their REST wrappers: stored defaults and project fields
 * are wrapped as build entities, and an issue's field becomes a multi-value or single-value build
 * field according to its project field's type.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The REST entities of the build field types.
 */
open class BuildTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleBuildFieldType, multiBuildFieldType)

    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap(BuildBundleCustomFieldDefaults::class.java, value)

    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(BuildProjectCustomField::class.java, value)

    /**
     * Throws if the project field has no field. Only the field type's isMultiValue flag picks the
     * class.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            if (pcf.field!!.fieldType.isMultiValue) MultiBuildIssueCustomField(issue, pcf) else SingleBuildIssueCustomField(issue, pcf)
}
