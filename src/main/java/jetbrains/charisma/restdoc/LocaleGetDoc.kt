/*
 * Supplies the fixed description text for reading the current system language, without consulting
 * the builder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleGetDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Read the current system language of your YouTrack service."
    }
}
