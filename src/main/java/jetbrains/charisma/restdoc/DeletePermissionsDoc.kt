/*
 * Returns fixed permission text for deleting, requiring authorship or membership in the editing
 * group; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeletePermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "To delete saved search user should be either it's author or be a part of the user group that can edit saved search."
    }
}
