package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Loads the single-type sample response from the container on each invoke.
 */
internal class GetResponseBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-link-type-response.json")
  }
}
