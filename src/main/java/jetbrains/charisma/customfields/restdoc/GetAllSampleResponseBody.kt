/*
 * Reads the sample JSON response for listing project fields from the container on each call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-custom-fields-of-project-response.json")
}
