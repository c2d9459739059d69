/*
 * Returns a fixed description of the jabber notifications flag; the builder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object JabberNotificationsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user enabled notifications via jabber."
}
