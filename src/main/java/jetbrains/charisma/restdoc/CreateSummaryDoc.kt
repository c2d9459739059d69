/*
 * Returns a fixed one-sentence summary of the create operation, ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateSummaryDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder) = "Create a new saved search."

}
