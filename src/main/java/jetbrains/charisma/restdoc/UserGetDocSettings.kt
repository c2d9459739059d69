/*
 * Returns the opening sentence of the user read description, which UserGetDoc places in the first
 * paragraph.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserGetDocSettings : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Read settings of the YouTrack profile of the specific user."
    }
}
