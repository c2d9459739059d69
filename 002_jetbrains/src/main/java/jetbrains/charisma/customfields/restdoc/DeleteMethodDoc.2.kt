package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Same steps as GetMethodDoc, but takes no container because the DELETE sample reads no file.
 */
internal class DeleteMethodDoc(val cfIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(_context: GapMethodDocRef) {
    _context.permissions(DeletePermissionsDoc)
    _context.pathSegment("id", DeleteIdDescription(cfIdDescription))
    _context.doc(DeleteDoc)
    _context.sample(DeleteSample)
  }
}
