/*
 * Sets up the doc for the method that gets all attachments, with permissions, a summary and a
 * sample; it keeps the container so the sample can read its response JSON.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class AttachmentsGetAllDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(AttachmentsPermissionsBlock)
        method.doc(AttachmentsListDoc)
        method.sample(AttachmentsListSample(container))
    }
}
