/*
 * Returns a supplier that reads the update request file from the container only on invocation.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun updateRequestUri(container: GapDocContainer): () -> String {
	return { container.readFile("update-globalSettings-request.txt") }
}
