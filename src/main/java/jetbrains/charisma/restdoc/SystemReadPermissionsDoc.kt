/*
 * Supplies the fixed permission requirement text for reading System settings, returning the same
 * text on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SystemReadPermissionsDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(permissions: GapDocStringBuilder): Any =
            "Requires permission: Low-level Admin Read"
}
