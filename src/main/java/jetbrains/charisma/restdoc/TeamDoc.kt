/*
 * Returns a fixed description of the team project and notes null when there is none; the builder
 * is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TeamDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {

        return "Project that has this group set as a team. Returns <code>null</code>, if there is no such project."
    }
}
