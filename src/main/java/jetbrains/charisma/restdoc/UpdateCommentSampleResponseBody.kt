/*
 * Supplies the example JSON that is returned after the update, echoing the new text and the group
 * visibility along with the author, the deleted flag, the updated value and the comment id.
 */
package jetbrains.charisma.restdoc

internal object UpdateCommentSampleResponseBody : () -> String {
    /**
     * The group id here matches the one in the request body, and the comment id matches the path
     * in the sample URI, so change them together; ${'$'} again yields a literal dollar sign for
     * the "$type" key.
     */
    override fun invoke() = """{
                    "deleted": false,
                    "author": {
                        "login": "john.doe",
                        "name": "John Doe",
                        "id": "1-2"
                    },
                    "visibility": {
                        "permittedUsers": [],
                        "permittedGroups": [
                            {
                                "name": "Sample Project Team",
                                "id": "3-2"
                            }
                        ],
                        "${'$'}type": "LimitedVisibility"
                    },
                    "text": "okay, let's do it, @jane.doe. By the way, I'm updating this comment using REST.",
                    "updated": 1535542466727,
                    "id": "4-2"
                }"""
}
