/*
 * Reads the sample JSON response body for a custom-field update from
 * update-customFields-id-response.json in the container on every call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateResponseBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke(): String {
        return container.readFile("update-customFields-id-response.json")
    }
}
