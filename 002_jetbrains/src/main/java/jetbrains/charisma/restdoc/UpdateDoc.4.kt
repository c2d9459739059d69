package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A general description of the update call, kept separate from the timezone sample text.
 */
object UpdateDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Change settings in the specific user profile."
}
