/*
 * Returns a fixed sentence describing the jabber settings entity and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object JabberSettingsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Represents jabber settings for this YouTrack installation."
    }

}
