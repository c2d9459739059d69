/*
 * Acts as a function over GapMethodDocRef that documents fetching one tag: the permission text,
 * the id path segment, a description, and a sample URI with its response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetTagRestDoc(private val idDescription: String, private val container: GapDocContainer) : (GapMethodDocRef)->Unit {
  override operator fun invoke(get: GapMethodDocRef) {

    get.permissions {
      "To view tag user should be either it's author or be a part of the user group tag is shared with."
    }
    // The wording for the id segment is passed in by the caller through the constructor rather
    // than written here.
    get.pathSegment("id") {
      idDescription
    }

    get.doc {
      """Get settings of the tag with the specified ID."""
    }
    get.sample {
      uri {
        "https://example.myjetbrains.com/youtrack/api/issueTags/6-4?fields=id,name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)"
      }
      responseBody {
        container.readFile("get-issueTags-id-response.json")
      }
    }
  }
}
