/*
 * Yields a fixed description of the issue creation timestamp, independent of the builder passed
 * in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreatedDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "The timestamp of the moment when the issue was created."

}
