/*
 * Returns the same default-values sentence on every call, without reading the GapDocStringBuilder
 * it is given.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocNestedDefaultValuesDoc : kotlin.Function1<GapDocStringBuilder, kotlin.String> {
    override fun invoke(doc: GapDocStringBuilder): kotlin.String =
        "Values that will be set to the new issue by default."
}
