/*
 * Reads the sample JSON response for the locale read call from the container's files each time
 * this callback is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LocaleGetResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-globalSettings-locale-response.json")
    }
}
