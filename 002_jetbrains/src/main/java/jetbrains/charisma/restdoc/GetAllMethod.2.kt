package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    /**
     * Sets the description text and the sample; unlike CreateMethod, no permissions text is set.
     */
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(GetAllDoc)
        getAll.sample(GetAllSample(container))
    }
}
