/*
 * Documents the update call that moves an issue to another project. A function object takes a
 * method doc reference and attaches a description plus one request and response sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueProjectUpdateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(update: GapMethodDocRef) {
        update.doc { "Change the project of the issue. That is, move the issue to another project." }
        update.sample {
            description {
                "To move the issue to another project, you must provide the database ID of the target project in the request payload."
            }
            // The sample targets issue SP-8 and requests the id, name and shortName fields.
            uri { "https://example.myjetbrains.com/youtrack/api/issues/SP-8/project?fields=id,name,shortName" }
            requestBody {
                """{"id":"0-14"}"""
            }
            responseBody { container.readFile("put-issues-id-project-response.json") }
        }
    }
}
