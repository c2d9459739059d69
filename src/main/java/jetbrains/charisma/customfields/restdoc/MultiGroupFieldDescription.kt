/*
 * Returns a fixed description with inline code markup for multi-value group fields, ignoring the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiGroupFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Represents the issue custom field of the <code>group</code> type that can have multiple values."
}
