/*
 * Fills the notification-settings read method's entry with permissions text, description and an
 * example exchange, passing the container on to the example.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BetaGetMethodDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.apply {
            permissions(BetaGetPermissions)
            doc(BetaGetDoc)
            sample(BetaGetSample(container))
        }
    }
}
