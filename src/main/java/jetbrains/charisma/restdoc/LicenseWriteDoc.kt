/*
 * Supplies the fixed description for changing the license, which the update method attaches as its
 * documentation.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseWriteDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "Change the license of your YouTrack service."
}
