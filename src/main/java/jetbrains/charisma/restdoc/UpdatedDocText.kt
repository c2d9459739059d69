/*
 * Returns the fixed description text for the attachment's last-updated timestamp field; the
 * builder argument is not read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdatedDocText : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "The date and time the attachment was last updated as a timestamp."
    }
}
