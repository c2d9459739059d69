/*
 * Builds the sample request body for updating field defaults by reading a named JSON file from the
 * given container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateFieldDefaultsRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("update-customFields-id-fieldDefaults-request.json")
}
