/*
 * Holds fixed description texts for a field's number: a public one for a field in general, and one
 * internal to the module for its number within a project.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OrdinalDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Number of the field."
}

internal object ProjectOrdinalDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Number of this field in project."
        }
}
