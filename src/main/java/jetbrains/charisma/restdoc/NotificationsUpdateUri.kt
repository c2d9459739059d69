/*
 * Supplies the sample update request URI by reading a text file through the container on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class NotificationsUpdateUri(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-globalSettings-notifications-request.txt")
  }
}
