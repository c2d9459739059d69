/*
 * Returns the fixed permission note for private fields, used as the second item in ListDoc.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ListPrivateItem : (GapDocStringBuilder) -> Any {
    override fun invoke(item: GapDocStringBuilder) = "If the field is private, requires Read Issue Private Fields permission."
}
