/*
 * Produces a fixed description of the running-job flag. The text carries inline HTML code tags,
 * and the same string is returned whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object HasRunningJobDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "<code>true</code>, if there is a background job running for this field. In this case, some field operations may be temporary inaccessible."
        }
}
