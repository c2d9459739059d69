/*
 * Returns a fixed description of the voters object, covering votes on the issue and its
 * duplicates.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VotersDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) =
        "Object that contains data about voters for the issue and for its duplicates."

}
