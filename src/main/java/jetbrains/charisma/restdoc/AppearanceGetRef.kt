/*
 * Configures a method reference with the read description and a sample built from the same
 * container, which is only passed on here and never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class AppearanceGetRef(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit>
{
	 override operator fun invoke(ref: GapMethodDocRef) {
		ref.doc(AppearanceGetDoc)
		ref.sample(AppearanceGetSample(container))
	}
}
