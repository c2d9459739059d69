/*
 * Connects the two owned field types to their REST wrappers: stored defaults and project fields
 * become owned-field entities, and an issue's field is wrapped as a multi-value or single-value
 * owned field.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The REST entities of the owned field types.
 */
open class OwnedTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(singleOwnedFieldType, multiOwnedFieldType)

    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap(OwnedBundleCustomFieldDefaults::class.java, value)

    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(OwnedProjectCustomField::class.java, value)

    /**
     * Throws if the project field has no field. Only the field type's isMultiValue flag picks the
     * class: for example, a type with the flag set gives a MultiOwnedIssueCustomField.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            if (pcf.field!!.fieldType.isMultiValue) MultiOwnedIssueCustomField(issue, pcf) else SingleOwnedIssueCustomField(issue, pcf)
}
