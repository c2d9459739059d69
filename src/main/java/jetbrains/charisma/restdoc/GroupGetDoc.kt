/*
 * Supplies the one-sentence summary for the group read method and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GroupGetDoc : (GapDocStringBuilder) -> String {

    override fun invoke(builder: GapDocStringBuilder): String = "Read attributes of the specific user group."

}
