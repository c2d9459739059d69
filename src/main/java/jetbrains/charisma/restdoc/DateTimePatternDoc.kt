/*
 * Returns a fixed description of the date-with-time pattern; the builder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DateTimePatternDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Pattern that is applied when showing date with time."
}
