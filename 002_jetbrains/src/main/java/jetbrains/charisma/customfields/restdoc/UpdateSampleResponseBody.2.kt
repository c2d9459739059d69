package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Like the request body, this is read from docContainer on every call.
 */
class UpdateSampleResponseBody(private val docContainer: GapDocContainer) : () -> String {
    override fun invoke(): String = docContainer.readFile("update-bundles-user-id-response.json")
}
