/*
 * Supplies the fixed overall description of the user entity as a function object, ignoring its
 * builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserRestDocDescription: (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
            // A raw string without trimIndent, so line breaks and leading indentation stay in the
            // returned text.
            return """Represents a user in YouTrack. Please note that the read-only properties of a user account, like 
            credentials, or email and so on, you can only change in  
            <a href="https://www.vendor.example/help/youtrack/devportal/?Hub-REST-API">Hub REST API</a>. """
    }
}
