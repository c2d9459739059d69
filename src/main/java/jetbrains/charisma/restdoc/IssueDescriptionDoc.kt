/*
 * Supplies fixed description text for the issue description; the builder argument is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueDescriptionDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "The text that is entered as the issue description."
}
