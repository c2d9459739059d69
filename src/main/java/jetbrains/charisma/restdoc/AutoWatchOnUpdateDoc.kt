/*
 * Returns a fixed description of the auto-watch-on-update setting, ignoring the builder argument
 * it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AutoWatchOnUpdateDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user is automatically subscribed to the issue or article updates when they update it."
}
