/*
 * Reads the sample response JSON from the container by file name on every invocation, with no
 * caching.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class GetProfileResponseBody(private val container: GapDocContainer): () -> String {
  override fun invoke() = container.readFile("get-users-id-profiles-general-response.json")
}
