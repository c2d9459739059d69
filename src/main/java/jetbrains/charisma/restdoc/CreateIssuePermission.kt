/*
 * Supplies a fixed permission note for issue creation and never uses the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreateIssuePermission : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Create Issue permission."
}
