/*
 * Documents the system settings update method with a permission note, a description and a sample.
 * The sample is built from the container, which supplies the request and response files.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class SystemSettingsUpdateDoc(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(doc: GapMethodDocRef) {
    doc.permissions(SystemSettingsUpdatePermissionDoc)
    doc.doc(SystemSettingsUpdateDescriptionDoc)
    doc.sample(SystemSettingsUpdateSample(container))
  }
}
