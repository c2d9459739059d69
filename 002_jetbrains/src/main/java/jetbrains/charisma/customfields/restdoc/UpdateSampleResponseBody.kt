package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        // Paired with the request file; both are read through the same container.
        return container.readFile("update-projects-id-fields-id-response.json")
    }
}
