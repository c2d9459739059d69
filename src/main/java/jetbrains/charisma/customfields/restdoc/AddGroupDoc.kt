/*
 * Returns a fixed description for adding an existing group to a bundle; the builder argument goes
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AddGroupDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Add an existing group to the bundle."
    }
}
