/*
 * Gives the fixed top-level description of the issues resource, whatever builder is supplied.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueResourceDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "Resource that provides access to issues."

}
