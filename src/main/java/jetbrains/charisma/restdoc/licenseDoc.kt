/*
 * Gives license description text in two forms, a receiver lambda and a singleton function object,
 * each with different wording.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val licenseDoc: GapDocStringBuilder.() -> String = { "Represents the current license of the YouTrack service." }

internal object LicenseDoc : (GapDocStringBuilder) -> Any {
    /**
     * The declared return type is Any, but the only value returned is a String, and the doc
     * argument is never read.
     */
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "License information."
    }
}
