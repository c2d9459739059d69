/*
 * Fills a GapMethodDocRef for the endpoint that reads one custom field. The container is passed on
 * to ReadSample so the sample's response body can be loaded from a file. All other pieces are
 * constant objects.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ReadMethodDoc(private val fieldIdDescription: String, private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(ReadPermissions)
        method.pathSegment("id", ReadIdSegment(fieldIdDescription))
        method.doc(ReadDoc)
        method.sample(ReadSample(container))
    }
}
