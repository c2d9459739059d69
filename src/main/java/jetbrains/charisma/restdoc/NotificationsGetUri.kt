/*
 * Supplies the sample request URI by reading a text file through the container on each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class NotificationsGetUri(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-globalSettings-notifications-request.txt")
  }
}
