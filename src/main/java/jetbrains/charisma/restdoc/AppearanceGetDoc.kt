/*
 * Supplies a fixed description text for reading the visual settings; the builder argument is
 * ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AppearanceGetDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Read the Visual settings of your YouTrack service."
}
