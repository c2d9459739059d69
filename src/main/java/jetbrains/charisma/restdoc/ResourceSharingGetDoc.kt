/*
 * Gives the fixed description text for reading Resource Sharing settings. The passed builder is
 * not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingGetDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
        "Read the Resource Sharing settings of your YouTrack service."
}
