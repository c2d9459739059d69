/*
 * Returns a function that documents a method reference with a description and one sample pairing a
 * request URI and a response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

fun IssueProjectGetMethod(container: GapDocContainer): (GapMethodDocRef) -> Unit = { method ->
    method.doc { "Get the project to which the issue belongs." }
    method.sample {
        uri { "https://example.myjetbrains.com/youtrack/api/issues/SP-8/project?fields=id,name,shortName" }
        // The response body is read by file name through the container captured from the outer
        // call.
        responseBody { container.readFile("get-issues-id-project-response.json") }
    }
}
