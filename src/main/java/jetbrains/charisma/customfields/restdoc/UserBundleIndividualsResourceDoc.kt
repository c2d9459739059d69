/*
 * Returns the resource description. The raw string is unindented, its newlines become spaces, and
 * trim strips whitespace at both ends, leaving one line.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleIndividualsResourceDoc: (GapDocStringBuilder) -> Any = { _ ->
    """
        This resource lets you work with the user accounts that were added individually to a specific set of users (user bundle).
    """.trimIndent().replace('\n', ' ').trim()
}
