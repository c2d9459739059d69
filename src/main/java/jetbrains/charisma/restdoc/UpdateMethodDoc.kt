/*
 * Builds the update method's documentation, adding the permissions entry, the summary, and a
 * sample drawn from the container, in that order.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal fun updateMethodDoc(container: GapDocContainer): GapMethodDocRef.() -> Unit {
	return {
		permissions(updatePermissionsDoc)
		doc(updateDoc)
		sample(updateSample(container))
    }
}
