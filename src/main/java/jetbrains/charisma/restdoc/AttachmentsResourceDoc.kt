package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the fixed opening sentence that describes the attachments resource of an issue; the
 * builder argument is not consulted.
 */
internal object AttachmentsResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "This resource lets you work with attachments in the specific issue."
    }
}
