/*
 * Returns a lazy supplier; the container reads the request file only when the supplier is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun getRequestUri(container: GapDocContainer): () -> String {
	return { container.readFile("get-globalSettings-request.txt") }
}
