package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateDoc : Function1<GapDocStringBuilder, Any>
{
	 /**
	  * Fixed summary for the update method; the builder argument is ignored.
	  */
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Change the Visual settings of your YouTrack service."
}
