/*
 * Builds a two-item list of permission notes, the public-field rule first and the private-field
 * rule second, by passing each to li.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object ListDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(list: GapDocStringBuilder) {
        list.li(ListPublicItem)
        list.li(ListPrivateItem)
    }
}
