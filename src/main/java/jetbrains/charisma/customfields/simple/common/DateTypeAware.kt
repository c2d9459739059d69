/*
 * Spring component that links one custom-field type to its wrappers: it reports the supported
 * type, presents a stored project-field entity through the database wrapper, and pairs an issue
 * with its project field.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Component

/**
 * Handles only the date field type: project fields wrap as SimpleProjectCustomField, issue fields
 * as DateIssueCustomField.
 */
@Component
class DateTypeAware : CustomFieldTypeAware {

  /**
   * A one-element list, so this handler claims exactly one field type.
   */
  override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> =
      listOf(dateFieldType)

  override fun wrapProjectCustomField(value: Entity): SimpleProjectCustomField =
      XodusDatabase.wrap(SimpleProjectCustomField::class.java, value)

  /**
   * Each call builds a new DateIssueCustomField from the given issue and project field.
   */
  override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField = DateIssueCustomField(issue, pcf)

}
