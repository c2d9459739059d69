/*
 * Writes the description of the user read method as two paragraphs, with the settings summary
 * first and the permission note second.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal object UserGetDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p(UserGetDocSettings)
        builder.p(UserGetDocPermissions)
    }
}
