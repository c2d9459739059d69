package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Documents the update method: permissions, the "id" path segment, description and sample. The
 * segment text comes from the caller.
 */
class UpdateMethodDoc(
    private val fieldIdDescription: String,
    private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdatePermissions)
        method.pathSegment("id", UpdateIdSegment(fieldIdDescription))
        method.doc(UpdateDoc)
        method.sample(UpdateSample(container))
    }
}
