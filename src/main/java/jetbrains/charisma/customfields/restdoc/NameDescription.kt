/*
 * Returns a fixed one-sentence description of the name property; the builder argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NameDescription : ((GapDocStringBuilder) -> Any) {
    override fun invoke(it: GapDocStringBuilder) = "The name of the custom field."
}
