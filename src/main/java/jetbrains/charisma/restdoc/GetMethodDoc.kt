/*
 * Builds the get method's documentation block, attaching the summary text first and then a sample
 * built from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal fun getMethodDoc(container: GapDocContainer): GapMethodDocRef.() -> Unit {
	return {
		doc(getDoc)
		sample(getSample(container))
    }
}
