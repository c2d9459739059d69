/*
 * Returns the fixed top-level description of the saved searches resource, ignoring the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "This resource lets you access and work with saved searches in YouTrack."
}
