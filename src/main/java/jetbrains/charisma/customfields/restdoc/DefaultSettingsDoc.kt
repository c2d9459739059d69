/*
 * Returns fixed text saying default settings are applied when the field is attached to a project
 * and that later changes to them leave that project's settings unchanged.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DefaultSettingsDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Represents default project-related settings of the custom field. These settings are applied at the moment when the custom field is attached to a project. After that, any changes in default settings do not affect the field settings for this project."""
}
