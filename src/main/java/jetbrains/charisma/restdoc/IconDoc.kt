/*
 * Returns a fixed description of the group icon URL; the builder argument is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IconDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {


        return "The URL of the group icon."
    }
}
