/*
 * Acts as a function over GapMethodDocRef that documents updating one tag: the permission text,
 * the id path segment, a description, and a sample with request and response bodies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateTagRestDoc(private val idDescription: String, private val container: GapDocContainer) : (GapMethodDocRef)->Unit {
  override operator fun invoke(update: GapMethodDocRef) {

    update.permissions {
      "To update tag user should be either it's author or be a part of the user group that can edit tag."
    }
    // The description of the id segment comes from the constructor argument, so callers choose its
    // wording.
    update.pathSegment("id") {
      idDescription
    }

    update.doc {
      """Update settings of the tag with the specified ID."""
    }
    update.sample {
      description {
        "Let's add the specified tag to some issues, and change its visibility."
      }
      // This sample URI is identical to the one in GetTagRestDoc, including the fields selection.
      uri {
        "https://example.myjetbrains.com/youtrack/api/issueTags/6-4?fields=id,name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)"
      }
      requestBody {
        container.readFile("update-issueTags-id-request.json")
      }
      responseBody {
        container.readFile("update-issueTags-id-response.json")
      }
    }
  }
}
