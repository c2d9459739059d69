/*
 * Returns the fixed permission note for public fields, used as the first item in ListDoc.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ListPublicItem : (GapDocStringBuilder) -> Any {
    override fun invoke(item: GapDocStringBuilder) = "If the field is public, requires Create Issue OR Read Issue permission. "
}
