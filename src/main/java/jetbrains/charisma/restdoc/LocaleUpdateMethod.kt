/*
 * Documents the locale update method in three steps: the permission note, then the two-paragraph
 * description, then a sample exchange. The sample reads its request and response files through the
 * container passed in at construction.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LocaleUpdateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(LocaleUpdatePermissionsDoc)
        update.doc(LocaleUpdateDocBody)
        update.sample(LocaleUpdateSample(container))
    }
}
