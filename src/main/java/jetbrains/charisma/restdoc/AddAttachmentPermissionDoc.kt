/*
 * Returns the fixed permission note for adding an attachment and does not read the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AddAttachmentPermissionDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires Add Attachment permission."
    }
}
