/*
 * Documents the single-group fetch by registering, in order, its permission note, the text for the
 * id path segment, a description and a sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetGroupMethod(private val groupIdDoc: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions(GetGroupPermissionsDoc)
        // The id text given to the constructor is wrapped so the method reference can ask for it
        // when needed.
        get.pathSegment("id", GetGroupIdPathSegment(groupIdDoc))
        get.doc(GetGroupDoc)
        get.sample(GetGroupSample(container))
    }

}
