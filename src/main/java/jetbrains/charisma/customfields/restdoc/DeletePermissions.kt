/*
 * Returns the fixed permission text for deleting a custom field, covering both the per-project and
 * the auto-attached requirement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeletePermissions : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Requires Project Update permission in all the projects where field is used. If field is auto-attached, Low-level Admin Write permission is required."
    }
}
