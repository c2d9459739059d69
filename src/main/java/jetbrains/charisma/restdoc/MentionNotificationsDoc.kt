/*
 * Returns a fixed description of the mention notifications flag, ignoring the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object MentionNotificationsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user receives notifications when they is mentioned in issue text."
}
