/*
 * Fills in the delete sample with only its URI, giving no request or response body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal val UserBundleDeleteSample: (GapSampleCommunication) -> Unit = { sample ->
    sample.uri(UserBundleDeleteSampleUri)
}
