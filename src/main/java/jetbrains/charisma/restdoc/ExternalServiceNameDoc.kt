/*
 * Returns a fixed description of the external service name, whatever builder it is passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ExternalServiceNameDoc : (GapDocStringBuilder) -> String {
	override fun invoke(doc: GapDocStringBuilder): String {
		return "The name of the external service."
	}
}
