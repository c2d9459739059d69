/*
 * Supplies the fixed permission note for the locale update method, which names the Low-level Admin
 * Write permission.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleUpdatePermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "Requires Low-level Admin Write permission."
    }
}
