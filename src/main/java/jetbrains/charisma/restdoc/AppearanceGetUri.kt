/*
 * Yields the sample request line by passing a fixed resource name to the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class AppearanceGetUri(private val container: GapDocContainer) : Function0<String>
{
	 override operator fun invoke(): String = container.readFile("get-globalSettings-appearance-request.txt")
}
