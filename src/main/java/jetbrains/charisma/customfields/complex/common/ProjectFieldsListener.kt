/*
 * When a project custom field is removed, gets its old bundle and lets that bundle remove itself
 * if unused, provided it exists and is not already removed.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import kotlinx.dnq.listener.XdEntityListener

class ProjectFieldsListener() : XdEntityListener<XdProjectCustomField> {
    override fun removedSync(removed: XdProjectCustomField) {
        processOldBundle(removed)
    }

    private fun processOldBundle(removed: XdProjectCustomField) {
        val oldBundle: XdBundle<*>? = removed.getOldBundle()

        if (oldBundle != null && !oldBundle.isRemoved) {
            oldBundle.removeIfUnused()
        }
    }
}
