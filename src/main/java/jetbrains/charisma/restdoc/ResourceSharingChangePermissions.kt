/*
 * Returns a fixed permission note for changing Resource Sharing settings. The builder argument
 * goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingChangePermissions : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String = "Requires Low-level Admin Write permission."
}
