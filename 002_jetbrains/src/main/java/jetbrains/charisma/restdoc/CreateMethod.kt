package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The create method has a permission note, description and sample, but no path segment.
 */
internal class CreateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.permissions(CreatePermissions)
    method.doc(CreateDoc)
    method.sample(CreateSample(container))
  }
}
