/*
 * Returns a fixed description of a user set that can hold both single accounts and groups, and
 * ignores the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupsSetDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents a set of values that contains users. You can add to the set both individual user accounts and groups of users."
    }
}
