/*
 * Returns a fixed sentence describing the operation that reads groups; the builder argument is
 * ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadGroupsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Read the list of user groups in YouTrack."
    }
}
