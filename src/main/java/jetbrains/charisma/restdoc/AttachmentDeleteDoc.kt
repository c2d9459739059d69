/*
 * Acts as a function applied to a delete method's documentation reference, filling in its
 * permissions, docs and sample URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class AttachmentDeleteDoc(private val attachmentIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(delete: GapMethodDocRef) {
    delete.permissions(attachmentPermissionsLambda)
    // Only this step differs per instance, using the description passed to the constructor.
    delete.pathSegment("id", attachmentIdSegment(attachmentIdDescription))
    delete.doc(attachmentDocLambda)
    delete.sample({ sample -> sample.uri(attachmentSampleUriLambda) })
  }
}
