/*
 * Supplies a fixed description of application-wide settings as a documentation text callback,
 * ignoring the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalSettingsDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Represents application-wide settings."
    }
}
