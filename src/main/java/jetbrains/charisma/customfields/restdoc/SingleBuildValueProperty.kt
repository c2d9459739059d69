/*
 * Adapts a single-build issue field to the generic DatabaseEntity type, so callers read and write
 * it without knowing its concrete element type.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.SingleBuildIssueCustomField
import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Passes the field's single value through in both directions, null included.
 */
object SingleBuildValueProperty {
  fun get(issueField: SingleBuildIssueCustomField): DatabaseEntity? {
    return issueField.value
  }

  fun set(issueField: SingleBuildIssueCustomField, value: DatabaseEntity?) {
    // The nullable cast lets null through, but a non-null entity that is not a BuildBundleElement
    // throws ClassCastException and leaves the field unchanged.
    issueField.value = value as BuildBundleElement?
  }


}
