/*
 * Supplies the fixed description of the System settings resource as a whole, returning the same
 * text on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SystemResourceDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
            "This resource lets you work with the System settings of your YouTrack service."
}
