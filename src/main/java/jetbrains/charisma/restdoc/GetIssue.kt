/*
 * Describes the method that reads one issue. It covers permissions, the issue ID path segment, a
 * summary and a sample call. The sample's response body is read from the container by file name,
 * and the caller supplies the ID wording.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The caller's issueIdDescription becomes the text of the id path segment unchanged, so the same
 * wording can be shared with other methods that take an issue ID.
 */
class GetIssue(private val issueIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) = method.method()
    private fun GapMethodDocRef.method() {
        permissions { "Requires Read Issue permission. If issue visibility is limited to some users or groups, user should be a part of this set or have Override Visibility Restrictions permission. For issue reporter only Create Issue permission is required." }
        pathSegment("id") { issueIdDescription }
        doc { "Read an issue with specific ID." }
        sample {
            uri { "https://example.myjetbrains.com/youtrack/api/issues/SP-38?fields=id,summary,customFields(id,name,value(avatarUrl,buildLink,color(id),fullName,id,isResolved,localizedName,login,minutes,name,presentation,text))" }
            responseBody { container.readFile("get-issue.json") }
        }
    }
}
