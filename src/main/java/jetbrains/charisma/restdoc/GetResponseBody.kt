/*
 * Defers reading a sample response file from the container until the supplier is called.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun getResponseBody(container: GapDocContainer): () -> String {
	return { container.readFile("get-globalSettings-response.json") }
}

/**
 * Keeps the container so that each invoke calls readFile again; nothing is cached between calls.
 */
internal class GetResponseBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-link-type-response.json")
  }
}
