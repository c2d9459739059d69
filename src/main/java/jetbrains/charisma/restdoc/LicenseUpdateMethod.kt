/*
 * Configures license update documentation on a method reference: first the write permission text,
 * then the change description, then a sample built from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LicenseUpdateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override operator fun invoke(method: GapMethodDocRef) {
        method.permissions(LicenseWritePermissionsDoc)
        method.doc(LicenseWriteDoc)
        method.sample(LicenseUpdateSample(container))
    }
}
