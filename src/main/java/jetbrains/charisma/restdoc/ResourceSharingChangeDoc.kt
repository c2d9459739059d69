/*
 * Supplies the fixed description text of the Resource Sharing change method and ignores the
 * builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingChangeDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
        "Change the Resource Sharing settings of your YouTrack service."
}
