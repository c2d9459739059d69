/*
 * Supplies the fixed permission requirement text that the license update method attaches before
 * its description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseWritePermissionsDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(permissions: GapDocStringBuilder): Any =
            "Requires Low-level Admin Write permission."
}
