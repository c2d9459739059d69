/*
 * Fills in the create sample with the add-group URI and the fixed request body. Its response body
 * is a lambda bound to the given container, so the file is read only when that lambda runs.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal val UserBundleCreateSample: (GapDocContainer) -> ((GapSampleCommunication) -> Unit) = { container ->
    { sample ->
        sample.uri(AddGroupUri)
        sample.requestBody(UserBundleCreateRequestBody)
        sample.responseBody(UserBundleCreateResponseBody(container))
    }
}
