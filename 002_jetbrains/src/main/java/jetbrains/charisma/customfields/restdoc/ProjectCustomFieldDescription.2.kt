package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectCustomFieldDescription : (GapDocStringBuilder) -> Any {
    /**
     * Returns constant text; the builder argument is never read.
     */
    override fun invoke(doc: GapDocStringBuilder): Any = "Reference to custom field settings for the particular project."
}
