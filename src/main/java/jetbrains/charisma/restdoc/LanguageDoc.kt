/*
 * Supplies the fixed description text for the language property, ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LanguageDoc : Function1<GapDocStringBuilder, Any>
{
	 override operator fun invoke(doc: GapDocStringBuilder): Any = "Language abbreviation."
}
