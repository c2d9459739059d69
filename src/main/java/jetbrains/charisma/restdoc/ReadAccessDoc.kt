/*
 * Returns a fixed read-access permission sentence, private to this file; the text ends with a
 * trailing space, which is returned as is.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private object ReadAccessDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires read access to the issue, to which the attachment belongs. "
    }
}
