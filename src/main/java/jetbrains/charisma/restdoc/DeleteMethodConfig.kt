/*
 * Configures the delete method's documentation by passing permission text, the id path segment, a
 * description and a sample to the method reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class DeleteMethodConfig constructor(private val idDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) {
        delete.permissions(DeletePermissionsDoc)
        delete.pathSegment("id", DeleteIdDescription(idDescription))
        delete.doc(DeleteDoc)
        delete.sample(DeleteSampleConfig)
    }
}
