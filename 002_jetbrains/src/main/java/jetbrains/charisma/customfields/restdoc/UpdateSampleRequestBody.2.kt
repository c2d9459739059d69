package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * The JSON file is read from docContainer on every call and is not cached here.
 */
class UpdateSampleRequestBody(private val docContainer: GapDocContainer) : () -> String {
    override fun invoke(): String = docContainer.readFile("update-bundles-user-id-request.json")
}
