package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Returns the fixed description text for the attachment's created timestamp field and does not use
 * the builder it is passed.
 */
internal object CreatedDocText : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "The date and time when the attachment was created as a timestamp."
    }
}
