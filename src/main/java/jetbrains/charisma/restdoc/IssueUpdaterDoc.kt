/*
 * Supplies constant text for the updater property; its GapDocStringBuilder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueUpdaterDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "The user who last updated the issue."
}
