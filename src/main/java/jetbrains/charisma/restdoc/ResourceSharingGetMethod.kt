/*
 * Documents the Resource Sharing read method with a description and a sample. Unlike the change
 * method, it sets no permission text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ResourceSharingGetMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.doc(ResourceSharingGetDoc)
        get.sample(ResourceSharingGetSample(container))
    }
}
