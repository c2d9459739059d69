/*
 * Returns a constant update description, ignoring the builder passed in to each call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Change the set of users with the specific ID."
}
