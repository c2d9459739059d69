/*
 * Configures the get-by-ID method reference in this order: permissions, the "id" path segment
 * described by bundleIdDescription, the summary text, then a sample; the container is passed only
 * to the sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetByIdRef(
    private val bundleIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(getById: GapMethodDocRef) {
        getById.permissions(GetByIdPermissionsDoc)
        getById.pathSegment("id", GetByIdIdSegment(bundleIdDescription))
        getById.doc(GetByIdDoc)
        getById.sample(GetByIdSample(container))
    }
}
