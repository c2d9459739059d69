/*
 * Fills in documentation for the endpoint that removes a user from a user bundle, with the same
 * permission note as the create endpoint. The text for the id path segment is passed in through
 * the constructor.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

public class UserBundleRestDocDelete(
    private val userIdDoc: String) : (GapMethodDocRef) -> Unit {

    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }

        //generate parameters doc
        method.pathSegment("id") { userIdDoc }

        //generate simple doc
        method.doc { "Remove specified user from the bundle." }

        //generate sample
        method.sample {
            // This sample gives only a URI, with no request or response body.
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals/1-7" }
        }

    }
}
