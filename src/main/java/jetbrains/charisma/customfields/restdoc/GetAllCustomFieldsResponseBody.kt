/*
 * Reads the sample response JSON for the get-all call from the container each time it is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllCustomFieldsResponseBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke() = container.readFile("get-all-customFields-response.json")
}
