/*
 * Yields the create request's sample JSON body by passing a fixed file name to the injected
 * container's readFile.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("create-bundles-user-request.json")
    }
}
