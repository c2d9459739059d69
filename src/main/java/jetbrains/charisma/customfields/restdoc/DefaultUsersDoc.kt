/*
 * Returns fixed text describing the users taken as this field's default value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DefaultUsersDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """List of users that will be used as the default value for this field."""
}
