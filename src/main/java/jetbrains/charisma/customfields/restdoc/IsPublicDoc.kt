/*
 * Supplies the public-field description in two forms: text with markup for defaults and a plain
 * String for project fields.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Wraps true in backticks and permission names in emphasis tags, so the returned text carries
 * markup, not plain prose; when true, Read Issue and Update Issue suffice, otherwise the
 * private-field permissions are required.
 */
internal object IsPublicDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = """If `true`, then a user needs <emphasis>Read Issue</emphasis> and <emphasis>Update Issue</emphasis> permissions to access this field. Otherwise, the field is considered private, and <emphasis>Read Issue Private Fields</emphasis> and <emphasis>Update Issue Private Fields</emphasis> permissions are required."""
}

internal object ProjectIsPublicDoc : (GapDocStringBuilder) -> String {
        override fun invoke(doc: GapDocStringBuilder): String {
            return "If true, issue public read/update are sufficient for accessing this field, otherwise private read/update are required."
        }
}
