/*
 * Reads the sample JSON response for reading a custom field from the container file
 * get-customFields-id.json on every call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class ReadSampleResponseBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke(): String {
        return container.readFile("get-customFields-id.json")
    }
}
