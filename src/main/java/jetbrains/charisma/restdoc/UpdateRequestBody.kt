/*
 * Provides sample request bodies for several update methods, each passing a fixed resource name to
 * the container when invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateRequestBody(private val container: GapDocContainer) : Function0<String>
{
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-request.json")
}

/**
 * Returns a closure capturing the container, so the file is read each time the closure runs, not
 * when this function is called.
 */
internal fun updateRequestBody(container: GapDocContainer): () -> String {
	return { container.readFile("update-globalSettings-request.json") }
}

internal class LinkTypeUpdateRequestBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("update-issueLinkTypes-id-request.json")
  }
}

class AlphaUpdateSampleRequestBody(private val container: GapDocContainer): () -> String {
  override fun invoke() = container.readFile("update-users-id-profiles-general-request.json")
}
