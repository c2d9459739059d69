/*
 * Returns a fixed description for the delete method; the builder argument goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Delete the saved search with the specified ID."
    }
}
