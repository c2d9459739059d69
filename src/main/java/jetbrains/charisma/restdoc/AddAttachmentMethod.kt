/*
 * Sets up the add-attachment method doc with its permissions text, its summary and its sample,
 * each given as a singleton function object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal object AddAttachmentMethod : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(AddAttachmentPermissionDoc)
        method.doc(AddAttachmentDoc)
        method.sample(AddAttachmentSample)
    }
}
