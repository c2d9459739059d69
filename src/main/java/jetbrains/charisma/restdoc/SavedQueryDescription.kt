/*
 * Returns a fixed one-sentence description of a saved search and ignores its builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SavedQueryDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "Represents a saved search."
  }
}
