/*
 * Configures documentation for the get-all method. It attaches the description first, then a
 * sample that keeps the container so the response body can be read from it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class FieldTypesGetAllBlock(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(GetAllFieldTypesDoc)
        getAll.sample(FieldTypesGetAllSample(container))
    }
}
