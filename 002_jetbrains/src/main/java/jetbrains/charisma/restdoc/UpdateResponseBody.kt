package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateResponseBody(private val container: GapDocContainer) : Function0<String>
{
	 /**
	  * Sample JSON returned after the update, read from the container per call.
	  */
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-response.json")
}
