/*
 * Returns the sample license update URI, read from a request text file in the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LicenseUpdateUriSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("update-globalSettings-license-request.txt")
}
