package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateRequestBody(private val container: GapDocContainer) : Function0<String>
{
	 /**
	  * Sample JSON body, paired with the .txt request line in UpdateUri.
	  */
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-request.json")
}
