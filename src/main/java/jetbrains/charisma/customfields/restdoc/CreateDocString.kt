/*
 * Returns the fixed description of attaching a custom field to a project, naming both required
 * properties.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateDocString : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) =
            "Attach the custom field to the project. `field` and `\$type` properties must be provided."
}
