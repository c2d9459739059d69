/*
 * Returns constant text describing the issue summary; the builder argument plays no part.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueSummaryDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "The text that is entered as the issue summary."
}
