/*
 * Holds two description providers for the per-project custom field settings reference; each
 * ignores its doc builder and returns its own fixed sentence, and the two wordings differ
 * slightly.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectCustomFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "The reference to settings of the custom field in the particular project."
}

internal object ProjectCustomFieldReferenceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Reference to custom field settings for the particular project."
}
