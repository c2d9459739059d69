/*
 * Supplies fixed text for a tag's color settings; the builder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagColorDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "The color settings of the tag."
  }
}
