package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The flag indicating the application read-only mode or not.
 */
object ApplicationReadOnlyDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Holds HTML code tags, so whatever shows it must treat it as markup.
     */
    override fun invoke(doc: GapDocStringBuilder) = "<code>true</code>, if the application is currently in the read-only mode. Otherwise, <code>false</code>."
}
