/*
 * Returns constant text describing the rendered, HTML-bearing issue description; the
 * GapDocStringBuilder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueWikifiedDescriptionDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "Issue description as it is shown in UI after processing with wiki/markdown (including HTML markup)."
}
