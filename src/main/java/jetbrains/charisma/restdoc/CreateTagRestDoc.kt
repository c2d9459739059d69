/*
 * Acts as a function over GapMethodDocRef that fills in the docs for creating a tag: the
 * permission text, an HTML description that names name as required, and one sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CreateTagRestDoc(private val container: GapDocContainer) : (GapMethodDocRef)->Unit {
  override operator fun invoke(create: GapMethodDocRef) {

    create.permissions {
      "Requires Create Watch Folder permission."
    }
    create.doc {
      "<p>Create a new tag.</p> <p><emphasis>Required attributes:</emphasis> <code>name</code></p>"
    }
    create.sample {
      description {
        "Let's create a new tag and share it with a specific user group."
      }
      uri {
        "https://example.myjetbrains.com/youtrack/api/issueTags?fields=name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)"
      }
      // The request and response bodies are read through the container by file name each time
      // invoke runs.
      requestBody {
        container.readFile("create-issueTags-request.json")
      }
      responseBody {
        container.readFile("create-issueTags-response.json")
      }
    }
  }
}
