/*
 * Configures each create method's documentation by applying permissions text, a description and a
 * sample to the method reference, in that order.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CreateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.permissions(CreatePermissions)
    method.doc(CreateDoc)
    // The container is passed on so that the sample can read its JSON bodies from it.
    method.sample(CreateSample(container))
  }
}

internal class SavedQueriesCreateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(create: GapMethodDocRef) {
        create.permissions(SavedQueriesCreatePermissions)
        create.doc(SavedQueriesCreateDoc)
        create.sample(SavedQueriesCreateSample(container))
    }
}
