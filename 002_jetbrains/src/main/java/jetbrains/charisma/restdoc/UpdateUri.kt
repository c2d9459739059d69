package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateUri(private val container: GapDocContainer) : Function0<String>
{
	 /**
	  * Shares the request file name with UpdateRequestBody; only the extension differs.
	  */
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-request.txt")
}
