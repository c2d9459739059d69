package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the fixed summary for listing an issue's attachments and does not read the builder
 * argument.
 */
internal object AttachmentsListDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Get a list of all attachments of the specific issue."
    }
}
