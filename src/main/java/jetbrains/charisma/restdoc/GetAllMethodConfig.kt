/*
 * Configures the list-all method's documentation with a description and a sample; the container is
 * only forwarded to the sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllMethodConfig constructor(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(TagsGetAllDoc)
        getAll.sample(GetAllSampleConfig(container))
    }
}
