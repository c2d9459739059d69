package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Maximum size of the file that can be uploaded.
 */
object MaxUploadFileSizeDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Constant text; it states no unit or range for the size.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Maximum size of the file that can be uploaded."
}
