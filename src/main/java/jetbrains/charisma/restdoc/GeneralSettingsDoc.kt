/*
 * Returns the fixed resource-level description for general profile settings; the builder argument
 * goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GeneralSettingsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "This resource lets you read and update general settings in the YouTrack profile of the specified user."
}
