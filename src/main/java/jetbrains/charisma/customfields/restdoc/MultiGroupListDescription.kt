/*
 * Returns a fixed sentence describing the user group list value, leaving the doc builder argument
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiGroupListDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "The list of user groups that are set for the issue custom field."
}
