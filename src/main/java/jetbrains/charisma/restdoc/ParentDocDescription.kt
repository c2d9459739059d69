/*
 * Returns a fixed description of the parent field, including its null case, whatever builder is
 * passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ParentDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "The parent issue for the current one. If the issue is not a sub-task of any issue, then <code>null</code>."

}
