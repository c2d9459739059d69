/*
 * Supplies the fixed description text for reading the license, the same on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseReadDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "Read the license of your YouTrack service."
}
