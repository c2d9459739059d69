/*
 * Reads the sample JSON response from the container by file name on each invocation, with no
 * caching.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetSampleResponseBody(val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-projects-id-fields-id-response.json")
  }
}
