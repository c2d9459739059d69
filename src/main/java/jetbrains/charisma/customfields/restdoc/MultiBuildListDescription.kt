/*
 * Returns a fixed sentence describing the build list value, leaving the doc builder argument
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiBuildListDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "The list of builds that are set for the issue custom field."
}
