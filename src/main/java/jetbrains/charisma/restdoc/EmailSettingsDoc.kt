/*
 * Returns a fixed sentence describing the email settings entity and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object EmailSettingsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Represents email settings for this YouTrack installation."
    }

}
