package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Indicates whether it is allowed to collect usage statistics.
 */
object AllowStatisticsCollectionDescription : (GapDocStringBuilder) -> Any?
{
    /**
     * Ignores the builder argument; the same plain sentence is returned every time.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Indicates whether it is allowed to collect usage statistics."
}
