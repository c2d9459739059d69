package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun updateResponseBody(container: GapDocContainer): () -> String {
	// Uses the same container as the request pieces of this sample.
	return { container.readFile("update-globalSettings-response.json") }
}
