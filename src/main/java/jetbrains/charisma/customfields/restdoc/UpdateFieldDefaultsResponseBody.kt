/*
 * Builds the sample response body for updating field defaults by reading a named JSON file from
 * the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateFieldDefaultsResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("update-customFields-id-fieldDefaults-response.json")
}
