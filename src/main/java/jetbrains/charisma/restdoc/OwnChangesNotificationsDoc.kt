/*
 * Returns a fixed description of the own-changes notification setting; the builder goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OwnChangesNotificationsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user receives notifications on their own changes."
}
