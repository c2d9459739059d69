/*
 * Configures the remove-group method doc with permissions, description and a URI-only sample. The
 * caller's group id text becomes the doc of the "id" path segment.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal val UserBundleDelete: (String) -> ((GapMethodDocRef) -> Unit) = { groupIdDoc ->
    { delete ->
        delete.permissions(UserBundleDeletePermissions)
        delete.pathSegment("id", UserBundleDeleteGroupIdPathDoc(groupIdDoc))
        delete.doc(UserBundleDeleteDoc)
        delete.sample(UserBundleDeleteSample)
    }
}
