/*
 * Configures the update method reference with its permission note, its description and a sample
 * built from the container, in that call order.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateRef(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit>
{
	 override operator fun invoke(ref: GapMethodDocRef) {
		ref.permissions(UpdatePermissionsDoc)
		ref.doc(UpdateDoc)
		ref.sample(UpdateSample(container))
	}
}
