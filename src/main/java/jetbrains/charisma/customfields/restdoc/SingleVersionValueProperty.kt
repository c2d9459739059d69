/*
 * Adapts a single-version issue field to the generic DatabaseEntity type, so callers read and
 * write it without knowing its concrete element type.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.SingleVersionIssueCustomField
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Passes the field's single value through in both directions, null included.
 */
object SingleVersionValueProperty {
  fun get(issueField: SingleVersionIssueCustomField): DatabaseEntity? {
    return issueField.value
  }

  fun set(issueField: SingleVersionIssueCustomField, value: DatabaseEntity?) {
    // The nullable cast lets null through, but a non-null entity that is not a
    // VersionBundleElement throws ClassCastException and leaves the field unchanged.
    issueField.value = value as VersionBundleElement?
  }


}
