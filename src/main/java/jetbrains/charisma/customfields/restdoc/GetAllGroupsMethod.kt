/*
 * Documents the list-groups method by attaching its description and a sample that takes its
 * response from the container given at construction.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetAllGroupsMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(GetAllGroupsDoc)
        getAll.sample(GetAllGroupsSample(container))
    }
}
