/*
 * Yields fixed text describing the issue visibility settings; the builder argument passed to
 * invoke is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueVisibilityDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "Visibility settings of the issue. They describe who is allowed to see the issue."
}
