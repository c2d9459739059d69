/*
 * Fills in the doc for the saved-searches get-all method: it attaches the fixed description, then
 * a sample built from the same container so the sample can read its response file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef


class UserRestDocSavedQueriesGetAll (private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
        override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(UserRestDocSavedQueriesGetAllDoc)
        getAll.sample(UserRestDocSavedQueriesSample(container))
    }
}
