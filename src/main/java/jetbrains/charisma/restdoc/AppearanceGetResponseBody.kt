/*
 * Yields the sample response text by passing a fixed JSON resource name to the container on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class AppearanceGetResponseBody(private val container: GapDocContainer) : Function0<String>
{
	 override operator fun invoke(): String = container.readFile("get-globalSettings-appearance-response.json")
}
