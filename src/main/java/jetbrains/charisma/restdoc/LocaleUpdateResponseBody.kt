/*
 * Reads the sample JSON response body for the locale update call from the container's files each
 * time this callback is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LocaleUpdateResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-locale-response.json")
    }
}
