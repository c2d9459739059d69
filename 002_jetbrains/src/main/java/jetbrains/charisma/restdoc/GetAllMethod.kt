package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Attaches the description and sample to the get-all method; no path segment is declared.
 */
internal class GetAllMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.doc(GetAllDoc)
    method.sample(GetAllSample(container))
  }
}
