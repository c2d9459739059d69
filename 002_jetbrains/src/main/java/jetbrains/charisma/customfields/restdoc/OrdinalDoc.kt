package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Constant text; the builder argument plays no part in the result.
 */
object OrdinalDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Number of the field."
}
