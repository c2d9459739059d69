/*
 * Returns the update permissions text, which also requires Low-level Admin Write when the field is
 * auto-attached, and ignores the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateCustomFieldPermissions : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Project Update permission in all the projects where field is used. If field is auto-attached, Low-level Admin Write permission is required."
}
