/*
 * Fills in documentation for the endpoint that adds an existing user to a user bundle: a
 * permission note, a short description and a sample request. The class acts as a function over a
 * method reference, and the sample response is read from a file through the injected container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

public class UserBundleRestDocCreate(
    private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }

        //generate simple doc
        method.doc { "Add an existing user to the bundle." }

        //generate sample
        method.sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals?fields=name,id,login" }
            // The body names the user only by id; 1-7 is the same id the delete and get samples
            // use.
            requestBody { "{ \"id\" : \"1-7\" }" }
            responseBody { docContainer.readFile("create-bundles-user-id-users-response.json") }
        }

    }
}
