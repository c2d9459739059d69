/*
 * Returns a fixed permissions sentence for the create operation; the builder argument fits the
 * function type but is not used.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreatePermissionsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires Update Project OR Low-level Admin Write permission."
    }
}
