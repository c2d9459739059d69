/*
 * Returns the fixed permission note for adding a group to a bundle and ignores the builder it is
 * given.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AddGroupPermissionsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
    }
}
