/*
 * Describes one sample exchange for the saved-searches request: it sets the fixed URI, then a
 * response body passed as a function, so the file is read only if that function is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication


class UserRestDocSavedQueriesSample (private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
        override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UserRestDocSavedQueriesUri)
        sample.responseBody(UserRestDocSavedQueriesResponseBody(container))
    }
}
