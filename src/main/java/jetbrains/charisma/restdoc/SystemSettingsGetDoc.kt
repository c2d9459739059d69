/*
 * Documents the read method for system settings with a permission note, a description and a
 * sample. The container is passed only to the sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class SystemSettingsGetDoc(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(doc: GapMethodDocRef) {
    doc.permissions(SystemReadPermissionsDoc)
    doc.doc(SystemReadDoc)
    doc.sample(SystemReadSample(container))
  }
}
