/*
 * Returns a fixed description for listing every group added to a user bundle; the builder goes
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetAllGroupsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get the list of all groups that are added to specific user bundle."
    }
}
