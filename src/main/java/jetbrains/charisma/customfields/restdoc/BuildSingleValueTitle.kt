/*
 * Supplies a fixed documentation title for single-value build fields, returning the same
 * HTML-marked string whatever builder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildSingleValueTitle : (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder): Any =
        "Represents the issue custom field of the <code>build</code> type that can only have a single value."
}
