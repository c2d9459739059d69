/*
 * Fills a method's documentation with a permission note, a description and a sample. Only the
 * sample receives the container, and it reads the sample files through it.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class NotificationsGetDoc(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(doc: GapMethodDocRef) {
    doc.permissions(NotificationsGetPermissionDoc)
    doc.doc(NotificationsGetDescriptionDoc)
    doc.sample(NotificationsGetSampleDoc(container))
  }
}
