/*
 * Two function objects fill a GapMethodDocRef for update endpoints, one for a custom field and one
 * for a user bundle. Each registers permissions, the "id" path segment, the description and a
 * sample. Each keeps the constructor's id description and document container, and passes the
 * container on to its sample class rather than holding any file text itself.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateMethodDoc(
    private val fieldIdDescription: String,
    private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdateCustomFieldPermissions)
        method.pathSegment("id", UpdateCustomFieldFieldIdDoc(fieldIdDescription))
        method.doc(UpdateCustomFieldDoc)
        method.sample(UpdateSample(container))
    }
}

class UserBundleUpdate(private val bundleIdDescription: String, private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(UpdatePermissionsText)
            pathSegment("id", BundleIdDescription(bundleIdDescription))
            doc(UpdateDocText)
            sample(UserBundleUpdateSample(docContainer))
        }
    }
}
