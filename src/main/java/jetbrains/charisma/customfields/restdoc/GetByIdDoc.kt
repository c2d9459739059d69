/*
 * Returns the fixed description text for fetching one user set by ID, and ignores the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetByIdDoc : (GapDocStringBuilder) -> String {
    override fun invoke(getById: GapDocStringBuilder): String {
        return "Get the set of users with the specific ID."

    }
}
