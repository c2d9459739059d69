/*
 * Configures the list-fields method entry with a description and a sample; unlike create and
 * update, it sets no permission note.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        with(ref) {
            doc(GetAllDocString)
            sample(GetAllSample(container))
        }
    }
}
