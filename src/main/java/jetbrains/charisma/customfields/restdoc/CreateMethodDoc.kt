/*
 * Fills a method's documentation with permissions, description and a bundle creation sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CreateMethodDoc(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(CreatePermissionsDoc)
            doc(CreateDoc)
            // Only the sample needs the container passed to the constructor.
            sample(BundleCreateSample(docContainer))
        }
    }
}
