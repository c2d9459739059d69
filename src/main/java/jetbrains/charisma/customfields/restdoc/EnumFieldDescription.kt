/*
 * Returns a fixed description sentence for the single-value enum custom field; the builder
 * argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object EnumFieldDescription : ((GapDocStringBuilder) ->
Any) {
    override fun invoke(it: GapDocStringBuilder) =
            "Represents the issue custom field of the <code>enum</code> type that can only have a single value."
}
