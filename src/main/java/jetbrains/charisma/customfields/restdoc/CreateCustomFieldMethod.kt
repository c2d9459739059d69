/*
 * Sets up the documentation of the create-custom-field method with a permissions text, a
 * description and a sample exchange.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The container is kept only so it can be passed to the sample, which reads its JSON bodies from
 * it.
 */
internal class CreateCustomFieldMethod(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(CreateCustomFieldPermissions)
        method.doc(CreateCustomFieldDoc)
        method.sample(CreateCustomFieldSample(container))
    }
}
