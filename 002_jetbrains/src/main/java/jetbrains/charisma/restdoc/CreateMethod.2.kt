package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CreateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    /**
     * Adds the permission note before the description and the sample; GetAllMethod sets no
     * permissions.
     */
    override fun invoke(create: GapMethodDocRef) {
        create.permissions(CreatePermissions)
        create.doc(CreateDoc)
        create.sample(CreateSample(container))
    }
}
