/*
 * Supplies the sample response body by reading a named JSON file through the doc container on each
 * call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class FieldTypesResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get_all-custom-field-types-response.json")
}
