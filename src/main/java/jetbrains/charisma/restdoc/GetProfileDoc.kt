/*
 * Returns the fixed summary text for reading general profile settings, ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GetProfileDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Get profile with general settings of the user's profile."
}
