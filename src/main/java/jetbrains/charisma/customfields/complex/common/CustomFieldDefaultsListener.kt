/*
 * Listens for custom field default records being removed or updated, takes the bundle their
 * previous state returns from getOldBundle, and removes it if it still exists and is unused.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import kotlinx.dnq.listener.XdEntityListener

internal class CustomFieldDefaultsListener : XdEntityListener<XdCustomFieldDefaults> {
    override fun removedSync(removed: XdCustomFieldDefaults) = processOldBundle(removed)

    /**
     * Only the old state is passed on, so a bundle newly set on current is never touched here.
     */
    override fun updatedSync(old: XdCustomFieldDefaults, current: XdCustomFieldDefaults) = processOldBundle(old)

    private fun processOldBundle(removed: XdCustomFieldDefaults) {
        removed.getOldBundle()?.apply {
            if (!isRemoved) {
                removeIfUnused()
            }
        }
    }
}
