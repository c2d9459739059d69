/*
 * Reads the attach-field sample request JSON from the container on every call, with nothing
 * cached.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateSampleRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("attach-custom-field-to-project-request.json")
    }
}
