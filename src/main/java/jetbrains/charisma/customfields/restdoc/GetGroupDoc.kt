/*
 * Returns a fixed description for fetching one group of a user bundle and ignores the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetGroupDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get specified user group that belongs to the user bundle."
    }
}
