/*
 * Sets up the documentation for the get-all-custom-fields method with a description and then a
 * sample, and unlike the create method it sets no permissions text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllCustomFieldsMethod(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(GetAllCustomFieldsDoc)
        method.sample(GetAllCustomFieldsSample(container))
    }
}
