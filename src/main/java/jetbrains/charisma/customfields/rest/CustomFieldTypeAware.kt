/*
 * Declares how a custom field type wraps stored entities as project custom fields, defaults and
 * issue custom fields, and which field types it supports. Only wrapDefaults has a body, wrapping
 * through XodusDatabase.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

interface CustomFieldTypeAware {

  fun wrapProjectCustomField(value: Entity): ProjectCustomField

  fun wrapDefaults(value: Entity): CustomFieldDefaults {
    return XodusDatabase.wrap(CustomFieldDefaults::class.java, value)
  }

  fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField

  fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>>
}
