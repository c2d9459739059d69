/*
 * Configures the documentation of the single-group read method. It sets the permissions note, the
 * description of the id path segment, the summary text, and a sample built from the shared
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GroupGetConfig(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref.permissions(GroupGetPermissions)
        ref.pathSegment("id", GroupGetIdDescription)
        ref.doc(GroupGetDoc)
        ref.sample(GroupGetSample(container))
    }
}
