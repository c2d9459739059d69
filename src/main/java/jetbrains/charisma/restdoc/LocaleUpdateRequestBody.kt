/*
 * Reads the sample JSON request body for the locale update call from the container's files each
 * time this callback is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LocaleUpdateRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-locale-request.json")
    }
}
