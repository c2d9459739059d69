/*
 * Supplies the fixed description text for reading the System settings, the same on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SystemReadDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "Read the System settings of your YouTrack service."
}
