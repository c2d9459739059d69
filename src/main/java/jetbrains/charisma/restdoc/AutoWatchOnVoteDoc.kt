/*
 * Returns a fixed description of the auto-watch-on-vote setting; the builder parameter is never
 * used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AutoWatchOnVoteDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user is automatically subscribed to the issue updates when they vote for the issue."
}
