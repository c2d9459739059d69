/*
 * Property delegate that presents a sharing-settings entity as holding a single group. Reads
 * return the first permitted group or null, and writes replace the whole group set.
 */
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

abstract class SingleGroupSharingSettingsDelegate<T : DatabaseEntity>(linkName: String) : LinkDelegate<T, UserGroup>(LinkMetaData(linkName)) {
    override fun getValue(thisRef: T, property: KProperty<*>): UserGroup? = getSharingSettings(thisRef).permittedGroups.firstOrNull()

    override fun setValue(thisRef: T, property: KProperty<*>, value: UserGroup?) {
        val sharingSettings = getSharingSettings(thisRef)
        (sharingSettings.permittedGroups as MutableCollection<UserGroup>).clear()
        value?.let { (sharingSettings.permittedGroups as MutableCollection<UserGroup>).add(it) }
    }

    abstract fun getSharingSettings(thisRef: T): SharingSettings
}
