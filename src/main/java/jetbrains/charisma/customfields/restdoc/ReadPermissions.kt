/*
 * Returns the fixed permission text for reading a custom field, where any one of the three listed
 * conditions is enough.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadPermissions : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Requires access to the field in any of the projects OR Low-level Admin Read permission OR Update Project permission"
    }
}
