package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdatePermissionsDoc : Function1<GapDocStringBuilder, Any>
{
	 /**
	  * Parameter is unused; the permissions text is a fixed string.
	  */
	 override operator fun invoke(permissions: GapDocStringBuilder): Any = "Requires Low-level Admin Write permission."
}
