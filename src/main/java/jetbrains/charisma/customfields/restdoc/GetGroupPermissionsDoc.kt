/*
 * Returns a fixed permission note for reading one group of a bundle; the builder goes unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetGroupPermissionsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires read access to the bundle."
    }
}
