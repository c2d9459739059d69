/*
 * Returns the fixed permission note for attaching a field, the same text as UpdatePermissions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Update Project permission."
}
