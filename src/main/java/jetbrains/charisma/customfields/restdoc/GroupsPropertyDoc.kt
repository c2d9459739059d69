/*
 * Returns a fixed description of a bundle's groups property; the builder argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupsPropertyDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "User groups that belong to this bundle."
    }
}
