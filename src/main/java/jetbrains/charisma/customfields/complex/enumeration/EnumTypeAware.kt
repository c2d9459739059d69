/*
 * Adapts enum custom field types to their REST-side wrappers. It reports the single and multi enum
 * types it handles and wraps raw store entities as enum defaults or enum project fields. For each
 * issue, it picks a single- or multi-value issue field according to the project field's type.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class EnumTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> {
        return listOf(singleEnumFieldType, multiEnumFieldType)
    }


    /**
     * Wraps the entity as enum bundle defaults without checking what kind of entity it is.
     */
    override fun wrapDefaults(value: Entity): CustomFieldDefaults {
        return XodusDatabase.wrap(EnumBundleCustomFieldDefaults::class.java, value)
    }


    override fun wrapProjectCustomField(value: Entity): ProjectCustomField {
        return XodusDatabase.wrap(EnumProjectCustomField::class.java, value)
    }


    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField {
        return when {
            // Throws NullPointerException if the project field has no field. A multi-value field
            // type gets the multi-value wrapper, and every other type gets the single-value one.
            pcf.field!!.fieldType.isMultiValue -> MultiEnumIssueCustomField(issue, pcf)
            else -> SingleEnumIssueCustomField(issue, pcf)
        }
    }
}
