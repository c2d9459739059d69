/*
 * Produces fixed text describing the project that a custom field belongs to, regardless of the
 * builder passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Project to which custom field belongs."
        }
}
