/*
 * Configures the documentation of the user-list method with a summary and a sample built on the
 * given container. It sets no permissions or path segments.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UsersGetAllConfig(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(ref: GapMethodDocRef) {
        ref.doc(UsersGetAllDoc)
        ref.sample(UsersGetAllSample(container))
    }
}
