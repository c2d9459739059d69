/*
 * Configures the documentation of the group-list method with a summary and a sample that shares
 * the given container. It sets no permissions or path segments.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GroupsGetAllConfig(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref.doc(ReadGroupsDoc)
        ref.sample(GetAllGroupsSample(container))

    }
}
