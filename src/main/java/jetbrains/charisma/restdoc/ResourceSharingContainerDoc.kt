/*
 * Returns the fixed top-level description of the Resource Sharing resource without using the
 * supplied builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingContainerDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
        "This resource lets you work with the Resource Sharing settings of your YouTrack service."
}
