/*
 * Returns the permission note for reading a user, with Read User Basic marked up as code.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserGetDocPermissions : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires permissions: <code>Read User Basic</code>."
    }
}
