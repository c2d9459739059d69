/*
 * Supplies the fixed description of the license resource as a whole, returning the same text on
 * every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseResourceDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "This resource lets you work with the license of your YouTrack service."
}
