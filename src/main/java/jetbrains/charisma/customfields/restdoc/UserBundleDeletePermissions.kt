/*
 * Builds the permissions text for removing a group. trimIndent and replacing newlines with spaces
 * join both sentences into one line, and trim drops the trailing space.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleDeletePermissions: (GapDocStringBuilder) -> Any = {
    """
        Requires Project Update permission in all projects where the bundle is used.
        If the bundle is not used in any field, Update Project permission is required in at least one project. 
    """.trimIndent().replace('\n', ' ').trim()
}
