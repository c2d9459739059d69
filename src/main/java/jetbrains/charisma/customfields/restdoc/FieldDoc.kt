/*
 * Produces the fixed description of a custom field whose project settings are described, returning
 * the same text whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Custom field which project settings are described."
        }
}
