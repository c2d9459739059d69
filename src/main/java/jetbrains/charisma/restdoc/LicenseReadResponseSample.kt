/*
 * Returns the sample license read response body, read from a JSON file in the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LicenseReadResponseSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("get-globalSettings-license-response.json")
}
