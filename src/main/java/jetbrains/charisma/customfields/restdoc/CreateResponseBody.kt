/*
 * Yields the create response's sample JSON body by passing a fixed file name to the held
 * container's readFile.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("create-bundles-user-response.json")
    }
}
