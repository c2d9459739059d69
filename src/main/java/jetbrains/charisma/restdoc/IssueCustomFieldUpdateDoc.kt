/*
 * Describes the REST call that updates one custom field of an issue. It records permissions, the
 * id path segment, and a body of paragraphs with a list of what the request must contain. It ends
 * with a sample that sets Priority to Normal. Both the request and response JSON of that sample
 * are read from files through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal class IssueCustomFieldUpdateDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) = method.run {
    permissions {
      "For public field: Create Issue permission is required for issue reporter and Update Issue permission " +
        "otherwise." +
        "For private field: Update Issue Private Fields is required."
    }

    pathSegment("id") {
      "The entity ID of the target custom field in the issue."
    }

    doc {
      p {
        "Update specific custom field in the issue."
      }
      p {
        "To update a custom field in the issue, you must specify:"
      }
      // The two li entries below become this list's items in the order written, with "decimal"
      // passed as the list style.
      list("decimal") {
        li { "The required value for the target custom field. You can identify the value by its name or entity ID." }
        // The backslash escapes Kotlin's string template, so the text shows a literal $type
        // instead of interpolating a variable.
        li { "<code>\$type</code> of the target issue custom field." }
      }
    }

    sample {
      description {
        "Let's change the Priority field of the issue, and set its value to Normal. To check that the request " +
          "was successful, we instruct the server to return the field's value in the response body."
      }

      uri {
        "https://example.myjetbrains.com/youtrack/api/issues/2-7/fields/92-1?fields=" +
          "id,name,value(id,name)"
      }

      // The request and response bodies are separate files, so a change to the sample's request
      // needs a matching response file.
      requestBody {
        container.readFile("update-issues-id-fields-id-request.json")
      }

      responseBody {
        container.readFile("update-issues-id-fields-id-response.json")
      }
    }
  }
}
