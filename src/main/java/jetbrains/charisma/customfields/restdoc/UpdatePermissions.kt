/*
 * Returns the fixed permission note for updating a project field, the same text as
 * CreatePermissions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Update Project permission."
}
