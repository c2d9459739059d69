/*
 * Documents the single-item get method by declaring the id path segment with its description, then
 * the doc text and a sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.pathSegment("id", GetIdDoc)
    method.doc(GetDoc)
    method.sample(GetSample(container))
  }
}
