/*
 * Fills a method's documentation entry with its permissions text, description and an example
 * exchange, in that order, passing the container on to the example.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class AlphaUpdateMethodDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.apply {
            permissions(AlphaUpdatePermissions)
            doc(AlphaUpdateDoc)
            sample(AlphaUpdateSample(container))
        }
    }
}
