package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun getResponseBody(container: GapDocContainer): () -> String {
	// Every invocation of the returned lambda reads the file again.
	return { container.readFile("get-globalSettings-response.json") }
}
