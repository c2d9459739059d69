/*
 * Fills in the list-all sample with its URI and a response body bound to the given container. No
 * request body is set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal val UserBundleGetAllSample: (GapDocContainer) -> ((GapSampleCommunication) -> Unit) = { container ->
    { sample ->
        sample.uri(UserBundleGetAllSampleUri)
        sample.responseBody(UserBundleGetAllResponseBody(container))
    }
}
