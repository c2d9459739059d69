/*
 * Given a doc container, returns a configurer that gives the add-group method its permissions and
 * description, plus a sample that reads its response from that container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal val UserBundleCreate: (GapDocContainer) -> ((GapMethodDocRef) -> Unit) = { container ->
    { create ->
        create.permissions(AddGroupPermissionsDoc)
        create.doc(AddGroupDoc)
        create.sample(UserBundleCreateSample(container))
    }
}
