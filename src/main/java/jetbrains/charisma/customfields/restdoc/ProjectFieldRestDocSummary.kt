/*
 * Produces the fixed summary text for per-project custom field settings, returning the same string
 * whatever builder is passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldRestDocSummary : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Represents custom field settings for the particular project."
        }
}
