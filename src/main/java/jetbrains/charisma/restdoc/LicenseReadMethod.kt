/*
 * Configures license read documentation on a method reference, attaching the read description
 * first and then a sample built from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LicenseReadMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override operator fun invoke(method: GapMethodDocRef) {
        method.doc(LicenseReadDoc)
        method.sample(LicenseReadSample(container))
    }
}
