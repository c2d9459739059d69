/*
 * Returns a fixed description of the groups resource as a whole, whatever builder is passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupsResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource lets you work with the user groups that are added to the specific set of users."
    }
}
