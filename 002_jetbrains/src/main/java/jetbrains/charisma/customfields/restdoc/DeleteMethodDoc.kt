package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Documents delete. The sample needs no container because it reads no files.
 */
class DeleteMethodDoc(private val fieldIdDescription: String) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(DeletePermissions)
        method.pathSegment("id", DeleteIdSegment(fieldIdDescription))
        method.doc(DeleteDoc)
        method.sample(DeleteSample)
    }
}
