/*
 * Configures the single-item get method's documentation with view permissions, the id path segment
 * built from idDescription, a description, and a sample built on the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetMethodConfig constructor(private val idDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions(ViewPermissions)
        get.pathSegment("id", IdDoc(idDescription))
        get.doc(ReadDoc)
        get.sample(GetSampleConfig(container))
    }
}
