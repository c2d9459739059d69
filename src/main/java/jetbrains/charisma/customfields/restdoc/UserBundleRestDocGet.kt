/*
 * Fills in documentation for the endpoint that reads one user from a user bundle: a permission
 * note, the id path segment, a description and a sample. The path segment text comes from the
 * constructor, and the sample response body is loaded from a file through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

public class UserBundleRestDocGet(
    private val userIdDoc: String,
    private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(method: GapMethodDocRef) {
        // Unlike create and delete, only a read permission is stated here.
        method.permissions { "Requires Read Project Basic permission." }

        //generate parameters doc
        method.pathSegment("id") { userIdDoc }

        //generate simple doc
        method.doc { "Read a specific user in the bundle." }

        //generate sample
        method.sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals/1-7?fields=name,id,login" }
            responseBody { docContainer.readFile("get-bundles-user-id-users-id-response.json") }
        }

    }
}
