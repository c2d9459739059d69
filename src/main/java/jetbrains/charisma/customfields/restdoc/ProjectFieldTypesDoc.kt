/*
 * Produces fixed text describing project settings for integer, float, date, date-and-time and
 * string fields, independent of the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldTypesDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "Represents project settings for fields of types integer, float, date, date and time, string."
        }
}
