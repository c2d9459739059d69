/*
 * Exposes a single-group issue field's value as a generic DatabaseEntity for reading and writing.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.group.SingleGroupIssueCustomField
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity

object SingleGroupValueProperty {
  fun get(issueField: SingleGroupIssueCustomField): DatabaseEntity? {
    return issueField.value
  }

  fun set(issueField: SingleGroupIssueCustomField, value: DatabaseEntity?) {
    // A null value passes through the cast as null, while a non-null entity that is not a
    // UserGroup throws ClassCastException.
    issueField.value = value as UserGroup?
  }


}
