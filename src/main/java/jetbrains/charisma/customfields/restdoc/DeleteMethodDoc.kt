/*
 * Three function objects each fill a GapMethodDocRef for a delete endpoint: a custom field, a
 * field within a project, or a bundle. Each registers permissions, the "id" path segment, the
 * description and a sample. Only the id description comes from the constructor, and every other
 * piece is a fixed object.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class DeleteMethodDoc(private val fieldIdDescription: String) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(DeletePermissions)
        // The caller's text reaches the "id" segment through DeleteIdSegment, which hands it back
        // verbatim whenever it is invoked.
        method.pathSegment("id", DeleteIdSegment(fieldIdDescription))
        method.doc(DeleteDoc)
        method.sample(DeleteSample)
    }
}

internal class ProjectFieldDeleteMethodDoc(val cfIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(_context: GapMethodDocRef) {
    _context.permissions(DeletePermissionsDoc)
    _context.pathSegment("id", DeleteIdDescription(cfIdDescription))
    _context.doc(ProjectFieldDeleteDoc)
    _context.sample(ProjectFieldDeleteSample)
  }
}

class BundleDeleteMethodDoc(private val bundleIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(DeletePermissionsText)
            pathSegment("id", DeleteBundleIdDescription(bundleIdDescription))
            doc(DeleteDocText)
            sample(BundleDeleteSample)
        }
    }
}
