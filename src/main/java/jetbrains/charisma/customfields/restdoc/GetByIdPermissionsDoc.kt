/*
 * Ignores its builder argument and returns a three-part permission text: access to a field that
 * uses the bundle, or, when no field uses it, project update permission.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetByIdPermissionsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires read or update access to one of the fields that use the bundle." +
                " If the bundle is not used in any field," +
                " Update Project permission is required in at least one project."
    }
}
