/*
 * Supplies the description of the locale flag that separates community translations from official
 * ones; the builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CommunityDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Indicates whether this locale is supported by community. If `false`, the locale is official translation."
}
