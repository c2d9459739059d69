/*
 * Exposes a single-user issue field's value as a generic DatabaseEntity for reading and writing.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.SingleUserIssueCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.gaprest.db.DatabaseEntity

object SingleUserValueProperty {
  fun get(issueField: SingleUserIssueCustomField): DatabaseEntity? {
    return issueField.value
  }

  fun set(issueField: SingleUserIssueCustomField, value: DatabaseEntity?) {
    // A null value passes through the cast as null, while a non-null entity that is not a User
    // throws ClassCastException.
    issueField.value = value as User?
  }


}
