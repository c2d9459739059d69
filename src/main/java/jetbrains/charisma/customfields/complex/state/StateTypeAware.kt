/*
 * Connects the single-state field type to the generic custom field layer, and claims only
 * singleStateFieldType. For that type, it wraps stored entities as state-specific project fields
 * and defaults through XodusDatabase. It pairs an issue with a project field as a
 * StateIssueCustomField. The class is open, so subclasses can override any of these factories.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class StateTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> {
        return listOf(singleStateFieldType)
    }

    override fun wrapProjectCustomField(value: Entity): ProjectCustomField {
        return XodusDatabase.wrap(StateProjectCustomField::class.java, value)
    }

    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField {
        return StateIssueCustomField(issue, pcf)
    }

    override fun wrapDefaults(value: Entity): CustomFieldDefaults {
        return XodusDatabase.wrap(StateBundleCustomFieldDefaults::class.java, value)
    }
}
