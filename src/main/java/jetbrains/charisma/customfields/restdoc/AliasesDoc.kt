/*
 * Supplies fixed description text for a custom field's aliases and ignores the builder it is
 * given.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AliasesDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "A comma-separated list of aliases that can be used in search and commands."
}
