/*
 * Returns the fixed description text for changing the settings of one custom field in a project.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateDocString : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) =
            "Change settings of the specific custom field in the project."
}
