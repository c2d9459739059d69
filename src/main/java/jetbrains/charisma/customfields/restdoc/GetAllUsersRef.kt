/*
 * Wires the list-all method reference: the constant description object goes first, then a sample
 * object that carries the container on to the response body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllUsersRef(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(GetAllUsersDoc)
        getAll.sample(GetAllUsersSample(container))
    }
}
