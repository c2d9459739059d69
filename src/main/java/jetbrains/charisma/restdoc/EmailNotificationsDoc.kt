/*
 * Returns a fixed description of the email notifications flag, ignoring the passed builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object EmailNotificationsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Indicates whether the user enabled notifications via email."
}
