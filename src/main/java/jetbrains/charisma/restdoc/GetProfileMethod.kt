/*
 * Fills in a method doc with permission text, a summary and a sample; the container is only
 * forwarded to GetProfileSample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetProfileMethod(private val container: GapDocContainer): (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.permissions(ReadPermissionsDoc)
    method.doc(GetProfileDoc)
    method.sample(GetProfileSample(container))
  }
}
