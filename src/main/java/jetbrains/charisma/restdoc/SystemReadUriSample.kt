/*
 * Returns the sample URI for reading System settings, read from a request text file in the
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class SystemReadUriSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("get-globalSettings-system-request.txt")
}
