/*
 * Configures the update method's documentation with permission text, the id path segment, a
 * description and a sample. idDescription feeds only the path segment, and the container goes only
 * to the sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateMethodConfig constructor(private val idDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(SavedQueriesUpdatePermissionsDoc)
        update.pathSegment("id", UpdateIdDescription(idDescription))
        update.doc(SavedQueriesUpdateDoc)
        update.sample(UpdateSampleConfig(container))
    }
}
