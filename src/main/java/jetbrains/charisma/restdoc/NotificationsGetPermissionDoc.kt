/*
 * Returns the fixed permission note shown for reading notification settings and does not use the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsGetPermissionDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return "Requires permission: Low-level Admin Read"
  }
}
