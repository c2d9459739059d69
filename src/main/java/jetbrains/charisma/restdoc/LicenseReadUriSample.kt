/*
 * Returns the sample license read URI, read from a request text file in the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class LicenseReadUriSample(private val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("get-globalSettings-license-request.txt")
}
