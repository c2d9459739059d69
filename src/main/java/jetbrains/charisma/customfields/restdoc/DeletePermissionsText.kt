/*
 * Returns fixed permission text for deleting a bundle; the builder argument is not read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeletePermissionsText : (GapDocStringBuilder) -> String {
    /**
     * Same text, word for word, as the update permissions object here.
     */
    override fun invoke(permissions: GapDocStringBuilder): String =
        "Requires Project Update permission in all projects where the bundle is used. " +
                "If the bundle is not used in any field, Update Project permission is required in at least one project."
}
