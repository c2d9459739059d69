package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Maximum number of issues that can be exported.
 */
object MaxExportItemsDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Constant text; the builder passed in is ignored.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Maximum number of issues that can be exported."
}
