/*
 * Supplies a fixed description of what System settings cover, returning the same text on every
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SystemSettingsDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "System settings that affect core functionality of YouTrack."
}
