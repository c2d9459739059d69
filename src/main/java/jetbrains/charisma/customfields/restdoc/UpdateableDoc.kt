/*
 * Returns fixed text explaining the updateable flag: true means the logged-in user may update the
 * bundle, and otherwise it is false.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateableDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "If <code>true</code>, then the currently logged-in user can update this bundle. Otherwise, <code>false</code>."
    }
}
