/*
 * Supplies the get-by-ID sample response JSON by passing a fixed file name to the container's
 * readFile.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetByIdResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-bundles-user-id-response.json")
    }
}
