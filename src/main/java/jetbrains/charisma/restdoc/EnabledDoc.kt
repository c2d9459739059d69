/*
 * Returns a fixed sentence describing the enabled flag and ignores the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object EnabledDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "true if email notifications are enabled, otherwise false."
    }
}
