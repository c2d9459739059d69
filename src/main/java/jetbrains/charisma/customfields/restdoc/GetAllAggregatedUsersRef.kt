/*
 * Configures the method reference for listing aggregated users: it first attaches
 * UserBundleRestDocListDoc as the text, then a sample built from the shared container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllAggregatedUsersRef(private val container: GapDocContainer) :
    (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(UserBundleRestDocListDoc)
        getAll.sample(GetAllAggregatedUsersSample(container))
    }
}
