/*
 * Returns a constant description of the draft owner property; the GapDocStringBuilder argument is
 * never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueDraftOwnerDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "Creator of this draft if issue is a draft, null if issue was already reported."
}
