/*
 * Fills a method doc reference for a GET endpoint by attaching the permissions block, an id path
 * segment description, the summary text and a sample exchange.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetMethodDoc(val cfIdDescription: String, val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(_context: GapMethodDocRef) {
    _context.permissions(GetPermissionsBlock)
    // The id segment text is whatever cfIdDescription the caller passed in, so each field kind can
    // describe its id differently.
    _context.pathSegment("id", GetIdDescription(cfIdDescription))
    _context.doc(GetDoc)
    _context.sample(GetSample(container))
  }
}
