/*
 * Reads the sample request line for the locale read call from the container's files each time this
 * callback is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LocaleGetUri(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-globalSettings-locale-request.txt")
    }
}
