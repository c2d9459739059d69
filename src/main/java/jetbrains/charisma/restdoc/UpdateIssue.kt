/*
 * Describes the method that updates one issue in the same shape as the read method. Its sample
 * adds a request body next to the response body, and both are read from the container by file
 * name.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateIssue(private val issueIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) = method.method()
    private fun GapMethodDocRef.method() {
        permissions { "Requires Create Issue permission for issue's reporter and Update Issue permission otherwise." }
        pathSegment("id") { issueIdDescription }
        doc { "Update single issue." }
        sample {
            uri { "https://example.myjetbrains.com/youtrack/api/issues/SP-38?fields=id,summary,customFields(id,name,value(avatarUrl,buildLink,color(id),fullName,id,isResolved,localizedName,login,minutes,name,presentation,text))" }
            // The request and response samples come from separate files, so either can be changed
            // without touching this code.
            requestBody { container.readFile("update-issue-request.json") }
            responseBody { container.readFile("update-issue-response.json") }
        }
    }
}
