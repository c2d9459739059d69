/*
 * Returns the fixed permission note for changing system settings and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsUpdatePermissionDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return "Requires Low-level Admin Write permission."
  }
}
