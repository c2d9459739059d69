/*
 * Returns a fixed description with inline code markup for multi-value version fields, ignoring the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiVersionFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Represents the issue custom field of the <code>version</code> type that can have multiple values."
}
