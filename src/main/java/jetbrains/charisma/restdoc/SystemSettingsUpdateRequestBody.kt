/*
 * Supplies the sample system update request body by reading a JSON file through the container on
 * each invocation.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class SystemSettingsUpdateRequestBody(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-globalSettings-system-request.json")
  }
}
