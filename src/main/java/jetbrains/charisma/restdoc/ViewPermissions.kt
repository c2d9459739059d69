/*
 * Returns fixed text saying only the author or members of the group it is shared with may view a
 * saved search.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ViewPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder) = "To view saved search user should be either it's author or be a part of the user group saved search is shared with."
}
