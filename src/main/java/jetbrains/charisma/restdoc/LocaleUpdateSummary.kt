/*
 * Supplies the one-sentence summary of the locale update method, which becomes the first paragraph
 * of its description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleUpdateSummary : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any {
        return "Change the system language of your YouTrack service."
    }
}
