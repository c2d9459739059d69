/*
 * Returns a fixed description of the date pattern, whatever builder is passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DatePatternDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Pattern that is applied when showing date."
}
