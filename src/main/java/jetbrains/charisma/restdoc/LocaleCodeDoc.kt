/*
 * Supplies the fixed description text for the locale code property, ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LocaleCodeDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Locale code."
}
