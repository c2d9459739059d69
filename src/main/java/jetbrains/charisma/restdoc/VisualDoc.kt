/*
 * Supplies the fixed description of the Visual settings entity and ignores the given builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisualDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Visual settings of the YouTrack service."
}
