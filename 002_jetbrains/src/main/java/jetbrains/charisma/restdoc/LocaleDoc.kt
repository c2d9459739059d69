package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LocaleDoc : Function1<GapDocStringBuilder, Any>
{
	 /**
	  * Type-level description for locale descriptors; the builder is not used.
	  */
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Represents a language locale that is used in UI."
}
