/*
 * Three function objects fill a sample exchange for update endpoints: a custom field, a project
 * field and a user bundle. Each sets a URI plus request and response bodies built from the
 * document container it was given. The body objects hold the container rather than text, so
 * UpdateRequestBody and UpdateResponseBody read their files only when invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UpdateSample(private val container: GapDocContainer) :
    Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateUri)
        sample.requestBody(UpdateRequestBody(container))
        sample.responseBody(UpdateResponseBody(container))
    }
}

internal class ProjectFieldUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(UpdateSampleUri)
            requestBody(UpdateSampleRequestBody(container))
            responseBody(UpdateSampleResponseBody(container))
        }
    }
}

class UserBundleUpdateSample(private val docContainer: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            // Only the user bundle sample also sets a description before its URI and bodies.
            description(UpdateSampleDescription)
            uri(UserBundleUpdateSampleUri)
            requestBody(UserBundleUpdateRequestBody(docContainer))
            responseBody(UserBundleUpdateResponseBody(docContainer))
        }
    }
}
