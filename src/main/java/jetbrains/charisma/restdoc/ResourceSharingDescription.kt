package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents the Resource Sharing (CORS) configuration of the service.
 */
object ResourceSharingDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Constant description; the builder argument is ignored on every call.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Represents the Resource Sharing (CORS) configuration of the service."
}
