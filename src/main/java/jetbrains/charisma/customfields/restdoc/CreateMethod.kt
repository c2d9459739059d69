/*
 * Configures the attach-field method entry with a permission note, a description and a sample
 * whose bodies come from the shared container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CreateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(create: GapMethodDocRef) {
        with(create) {
            permissions(CreatePermissions)
            doc(CreateDocString)
            sample(CreateSample(container))
        }
    }
}
