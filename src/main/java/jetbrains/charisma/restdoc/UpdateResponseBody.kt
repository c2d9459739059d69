/*
 * Provides sample response bodies for the visual settings, general settings and user profile
 * update methods, each passing a fixed resource name to its container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateResponseBody(private val container: GapDocContainer) : Function0<String>
{
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-response.json")
}

/**
 * The read happens only when the returned closure runs.
 */
internal fun updateResponseBody(container: GapDocContainer): () -> String {
	return { container.readFile("update-globalSettings-response.json") }
}

class AlphaUpdateSampleResponseBody(private val container: GapDocContainer): () -> String {
  override fun invoke() = container.readFile("update-users-id-profiles-general-response.json")
}
