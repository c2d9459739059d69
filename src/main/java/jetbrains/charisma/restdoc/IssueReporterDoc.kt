/*
 * Produces fixed description text for the reporter property without reading the
 * GapDocStringBuilder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueReporterDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "The user who reported (created) the issue."
}
