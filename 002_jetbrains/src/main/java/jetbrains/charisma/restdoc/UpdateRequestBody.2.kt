package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun updateRequestBody(container: GapDocContainer): () -> String {
	// This file name differs from the URI file's only by extension.
	return { container.readFile("update-globalSettings-request.json") }
}
