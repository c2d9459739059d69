package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The text passed in as bundleIdDescription describes the "id" path segment; docContainer supplies
 * the sample's JSON files.
 */
class UpdateMethodDoc(private val bundleIdDescription: String, private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(UpdatePermissionsText)
            pathSegment("id", BundleIdDescription(bundleIdDescription))
            doc(UpdateDocText)
            sample(UpdateSample(docContainer))
        }
    }
}
