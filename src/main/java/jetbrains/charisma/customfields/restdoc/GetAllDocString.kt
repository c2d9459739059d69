/*
 * Returns the fixed description text for listing the custom fields attached to one project.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetAllDocString : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Read the list of custom fields that are attached to a specific project."
}
