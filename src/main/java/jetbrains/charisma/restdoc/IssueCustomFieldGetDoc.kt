/*
 * Describes the REST call that reads one custom field of an issue. Called with a method reference,
 * it records the permission rules, the id path segment, a summary and a sample request. The
 * sample's response body is loaded from a JSON file through the shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueCustomFieldGetDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) = method.run {
    permissions {
      "For public field Read Issue permission is required. For private field Read Issue Private Fields is required."
    }

    pathSegment("id") {
      "The entity ID of the target custom field in the issue."
    }

    doc {
      "Get a specific custom field in the issue."
    }

    sample {
      uri {
        "https://example.myjetbrains.com/youtrack/api/issues/2-7/fields/92-1?fields=" +
          "id,name,value(id,name)"
      }

      // The sample response comes from a resource file rather than inline text, so editing that
      // file changes the documented output.
      responseBody {
        container.readFile("get-issues-id-fields-id-response.json")
      }
    }
  }
}
