/*
 * Returns the list-all sample response by calling readFile with get-all-issueTags-response.json on
 * the container each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllSampleResponseBody constructor(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-issueTags-response.json")
    }
}
