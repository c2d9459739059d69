/*
 * Represents an issue's multi-value user custom field for the REST layer, storing User values
 * through the database multi-value base class while taking user-specific value class, lookup and
 * identifier logic from UserIssueCustomField.
 */
package jetbrains.charisma.customfields.complex.user

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Both constructor arguments default to null, so the field can be created with no arguments.
 */
@RestPublic
open class MultiUserIssueCustomField(issue: Issue? = null,
                                     pcf: ProjectCustomField? = null)
  : DatabaseMultiValueIssueCustomField<User>(issue, pcf), UserIssueCustomField {

  /**
   * These overrides delegate to UserIssueCustomField instead of the base class, so value class,
   * lookup and identifiers come from the user interface.
   */
  @get:JsonIgnore
  override val valueClass: Class<User>
    get() = super<UserIssueCustomField>.valueClass

  /**
   * Returns null when the interface's lookup finds no User for the given entity.
   */
  override fun findDatabaseEntity(value: DatabaseEntity): User? {
    return super<UserIssueCustomField>.findDatabaseEntity(value)
  }

  override fun tryGetIdentifier(value: DatabaseEntity): String {
    return super<UserIssueCustomField>.tryGetIdentifier(value)
  }
}
