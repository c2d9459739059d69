/*
 * Fills in the REST documentation for an issue-deletion method: the permission text, the id path
 * segment, a description and a sample URI with no bodies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class DeleteIssueDoc(private val issueIdDescription: String) : (GapMethodDocRef) -> Unit {
	override fun invoke(methodDoc: GapMethodDocRef) {
		methodDoc.permissions { "Requires Delete Issue permission." }
		// The id description comes from the constructor, so each caller supplies its own wording.
		methodDoc.pathSegment("id") { issueIdDescription }
		methodDoc.doc { "Delete the issue. Note that this operation can not be undone." }
		methodDoc.sample {
			uri { "https://example.myjetbrains.com/youtrack/api/issues/2-5" }
		}
	}
}
