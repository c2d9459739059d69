/*
 * Returns the fixed permissions sentence for creating a custom field and does not use the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateCustomFieldPermissions : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Update Project OR Low-level Admin Write permission."
}
