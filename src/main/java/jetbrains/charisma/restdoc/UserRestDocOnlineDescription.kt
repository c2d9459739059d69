/*
 * Supplies the fixed documentation sentence for a user's online flag as a function object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserRestDocOnlineDescription: (GapDocStringBuilder) -> String {
    /**
     * The builder argument is ignored, so every call returns the same text.
     */
    override fun invoke(doc: GapDocStringBuilder): String {
            return "Indicates whether the user is currently online."
    }
}
