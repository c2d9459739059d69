/*
 * Supplies the fixed description of the locale resource as a whole, covering work with the system
 * language settings, and ignores its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "This resource lets you work with the system language settings of your YouTrack service."
    }
}
