/*
 * Fills in a method's documentation entry with a permissions note, a description and a sample. The
 * same container is handed on to the sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ChangeRestSettingsMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(NotificationsUpdatePermissionDoc)
        update.doc(NotificationsUpdateDescriptionDoc)
        update.sample(ChangeRestSettingsSample(container))
    }
}
