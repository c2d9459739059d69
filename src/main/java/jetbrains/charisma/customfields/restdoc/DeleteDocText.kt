/*
 * Returns a constant delete description; the builder argument is ignored in producing it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeleteDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Delete the set of users with the specific ID."
}
