/*
 * Supplies the fixed documentation sentence for a user's guest flag as a function object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserRestDocGuestDescription: (GapDocStringBuilder) -> String {
    /**
     * The builder argument is ignored; the returned text carries inline HTML code markup.
     */
    override fun invoke(doc: GapDocStringBuilder): String {
            return "Indicates whether the user is <code>guest</code>."
    }
}
