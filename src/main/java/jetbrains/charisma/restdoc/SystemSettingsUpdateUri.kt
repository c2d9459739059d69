/*
 * Supplies the sample system update request URI by reading a text file through the container on
 * each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class SystemSettingsUpdateUri(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-globalSettings-system-request.txt")
  }
}
