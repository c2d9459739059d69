/*
 * Fills a documentation reference for deleting a tag by ID, supplying the permission text, the id
 * path-segment description, a summary and a sample URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class DeleteTagDoc(private val idDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(docRef: GapMethodDocRef) {
        docRef.permissions { "To delete tag user should be either it's author or be a part of the user group that can edit tag."}
        // The id segment's description is passed in by the constructor's caller.
        docRef.pathSegment("id") { idDescription }
        docRef.doc { "Delete a tag with the specified ID." }
        docRef.sample { uri { "https://example.myjetbrains.com/youtrack/api/issueTags/6-16" } }
    }
}
