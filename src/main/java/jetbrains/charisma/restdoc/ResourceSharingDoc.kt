/*
 * Returns a fixed description of the Resource Sharing (CORS) settings entity. The builder argument
 * is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
        "The Resource sharing (CORS) settings of the YouTrack service."
}
