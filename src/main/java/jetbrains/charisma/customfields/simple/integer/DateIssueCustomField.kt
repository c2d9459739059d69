/*
 * Changes how a value is assigned to a simple custom field. A Long is treated as epoch
 * milliseconds and stored as a UTC date through the date field type. Any other value goes to the
 * inherited setter, and reading is unchanged.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import kotlinx.dnq.toXd
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@RestPublic
open class DateIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : SimpleIssueCustomField(issue, pcf) {
  override var rawValue: Any?
    get() = super.rawValue
    set(value) {
    (value as? Long)?.let {
      val date = DateTime(it, DateTimeZone.UTC)
      // Both the issue and the project custom field must be set here, since a null in either
      // throws when a Long is assigned.
      dateFieldType.setDateValue(issue!!.xdEntity, (projectCustomField!!.entity.toXd<XdProjectCustomField>()).prototype, date)
    } ?: run { super.rawValue = value }
  }
}
