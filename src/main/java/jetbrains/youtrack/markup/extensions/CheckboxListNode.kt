/*
 * A bullet list that keeps its source list's marker and tightness.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.BulletList

internal class CheckboxListNode(source: BulletList) : BulletList() {
    init {
        bulletMarker = source.bulletMarker
        isTight = source.isTight
    }
}
