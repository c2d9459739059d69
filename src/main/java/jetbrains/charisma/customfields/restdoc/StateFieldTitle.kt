/*
 * Returns a constant documentation title for state-type issue fields without reading the given
 * builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateFieldTitle : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "Represents the issue field of the <code>state</code> type."
}
