/*
 * Fills in the documentation of the get-all request for an issue's custom fields: first a
 * description, then a sample made of a request URI and a response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueCustomFieldsGetAll(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(getAll: GapMethodDocRef) {
    getAll.doc {
      "Get the list of available custom fields of the issue."
    }
    getAll.sample {
      uri {
        "https://example.myjetbrains.com/youtrack/api/issues/2-7/fields?fields=id,name,value(id,name)"
      }
      responseBody {
        // The sample body is read from this named file through the container on each invoke.
        container.readFile("get-all-issues-id-customFields-response.json")
      }
    }
  }
}
