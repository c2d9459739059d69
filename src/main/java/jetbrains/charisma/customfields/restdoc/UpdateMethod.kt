/*
 * Configures the update-field method entry with a permission note, a description of its id path
 * segment, a description and a container-backed sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateMethod(
        private val cfIdDescription: String,
        private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        with(update) {
            permissions(UpdatePermissions)
            // The id text comes from the constructor, so each caller decides how the id reads.
            pathSegment("id", UpdateIdDescription(cfIdDescription))
            doc(UpdateDocString)
            sample(ProjectFieldUpdateSample(container))
        }
    }
}
