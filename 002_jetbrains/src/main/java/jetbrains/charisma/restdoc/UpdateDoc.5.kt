package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Summary text for the update method, returned unchanged as a string.
 */
internal object UpdateDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Update settings of the saved search with the specified ID."
    }
}
