/*
 * Configures get-all method docs with a description and a sample; unlike the create methods, no
 * permissions text is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.doc(GetAllDoc)
    // The container is handed to the sample so that its response file can be read.
    method.sample(GetAllSample(container))
  }
}

internal class SavedQueriesGetAllMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(SavedQueriesGetAllDoc)
        getAll.sample(SavedQueriesGetAllSample(container))
    }
}
