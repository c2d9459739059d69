package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Base URL of the YouTrack installation.
 */
object BaseUrlDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Fixed text; the builder argument is never used to build it.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Base URL of the YouTrack installation."
}
