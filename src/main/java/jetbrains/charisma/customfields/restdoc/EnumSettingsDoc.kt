/*
 * Returns the same fixed description text for any builder passed in, never reading the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumSettingsDoc : (GapDocStringBuilder) -> String {
    override
    operator fun invoke(builder: GapDocStringBuilder) = "Represents project settings for the enum field."
}
