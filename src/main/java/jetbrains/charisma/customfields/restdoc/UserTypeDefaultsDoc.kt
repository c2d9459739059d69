/*
 * Returns a constant description of user-type field defaults, whatever builder is passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserTypeDefaultsDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """Represents default settings for the user-type field."""
}
