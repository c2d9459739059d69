/*
 * Supplies the sample update response body by reading a JSON file through the container on every
 * invocation.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class NotificationsUpdateResponseBody(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-globalSettings-notifications-response.json")
  }
}
