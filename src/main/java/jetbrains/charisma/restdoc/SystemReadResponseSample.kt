/*
 * Returns the sample response body for reading System settings, read from a JSON file in the
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class SystemReadResponseSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("get-globalSettings-system-response.json")
}
