/*
 * Configures the list-all-individuals method doc with its description and a sample whose response
 * comes from the given container. No permissions are set here.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal val UserBundleGetAll: (GapDocContainer) -> ((GapMethodDocRef) -> Unit) = { container ->
    { getAll ->
        getAll.doc(UserBundleGetAllDoc)
        getAll.sample(UserBundleGetAllSample(container))
    }
}
