/*
 * Fills the notification-settings update method's entry with permissions text, description and an
 * example exchange, passing the container on to the example.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class BetaUpdateMethodDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.apply {
            permissions(BetaUpdatePermissions)
            doc(BetaUpdateDoc)
            sample(BetaUpdateSample(container))
        }
    }
}
