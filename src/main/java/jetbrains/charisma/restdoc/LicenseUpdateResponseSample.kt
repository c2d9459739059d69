/*
 * Returns the sample response body for a license update, read from a JSON file in the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LicenseUpdateResponseSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("update-globalSettings-license-response.json")
}
