package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Takes no docContainer because the delete sample has only a URI and no body files.
 */
class DeleteMethodDoc(private val bundleIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(DeletePermissionsText)
            pathSegment("id", DeleteBundleIdDescription(bundleIdDescription))
            doc(DeleteDocText)
            sample(DeleteSample)
        }
    }
}
