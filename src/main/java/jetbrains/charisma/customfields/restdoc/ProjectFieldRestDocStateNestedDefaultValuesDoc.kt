/*
 * Ignores the GapDocStringBuilder argument and returns a fixed text describing default values
 * applied to new issues.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocStateNestedDefaultValuesDoc : kotlin.Function1<GapDocStringBuilder, kotlin.String> {
    override fun invoke(doc: GapDocStringBuilder): kotlin.String =
        "Values that will be set to the new issue by default."
}
