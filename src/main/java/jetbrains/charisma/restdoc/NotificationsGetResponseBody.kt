/*
 * Supplies the sample response body by reading a JSON file through the container each time it is
 * invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class NotificationsGetResponseBody(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-globalSettings-notifications-response.json")
  }
}
