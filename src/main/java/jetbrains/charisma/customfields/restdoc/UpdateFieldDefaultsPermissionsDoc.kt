/*
 * Returns fixed permission text for updating field defaults, which covers both the per-project
 * case and the stricter case of auto-attached fields.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateFieldDefaultsPermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Project Update permission in all the projects where field is used. If field is auto-attached, Low-level Admin Write permission is required."
}
