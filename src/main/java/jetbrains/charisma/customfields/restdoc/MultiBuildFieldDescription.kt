/*
 * Returns a fixed description with inline code markup for multi-value build fields, ignoring the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiBuildFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Represents the issue custom field of the <code>build</code> type that can have multiple values."
}
