/*
 * Ignores the GapDocStringBuilder argument and returns a fixed text describing the set of versions
 * allowed as values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocVersionVersionsDoc : kotlin.Function1<GapDocStringBuilder, kotlin.String> {
    override fun invoke(doc: GapDocStringBuilder): kotlin.String =
        "Set of versions that can be field values."
}
