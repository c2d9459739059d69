/*
 * Produces the sample request body by reading a named JSON file through the container each time it
 * is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateCustomFieldRequestBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke() = container.readFile("create-customFields-request.json")
}
