/*
 * Documents a user-lookup GET method by applying permissions, an id path segment, a description
 * and two sample requests to a method doc reference. Instances are functions of GapMethodDocRef,
 * and the caller supplies the id text and the container that sample responses are read from.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UserRestDocGet(
    private val userIdDescription: String,
    private val docContainer: GapDocContainer
) : (GapMethodDocRef) -> Unit {

    override fun invoke(docRef: GapMethodDocRef) {
        docRef.permissions(UserGetPermissions)

        // The segment text comes from the constructor, so each caller can word it differently.
        docRef.pathSegment("id", UserGetIdDescription(userIdDescription))

        docRef.doc(UserGetDoc)

        docRef.sample {
            description(UserGetSampleNote)
            uri { "https://example.myjetbrains.com/youtrack/api/users/1-3?fields=name,login,banned,email,guest,online,tags(id,name,issues(idReadable)),savedQueries(name,issues(idReadable))" }
            responseBody { docContainer.readFile("get-users-id-response-restricted.json") }
        }

        // Reuses the first sample's URI; only the response file differs.
        docRef.sample {
            description { "This sample shows the same request but executed by a user with admin permissions." }
            uri { "https://example.myjetbrains.com/youtrack/api/users/1-3?fields=name,login,banned,email,guest,online,tags(id,name,issues(idReadable)),savedQueries(name,issues(idReadable))" }
            responseBody { docContainer.readFile("get-users-id-response.json") }
        }
    }

}
