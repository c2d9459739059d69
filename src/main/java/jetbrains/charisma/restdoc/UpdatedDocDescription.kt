/*
 * Yields a fixed description of the last-update timestamp, regardless of the builder passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdatedDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "The timestamp of the last update of the issue."

}
