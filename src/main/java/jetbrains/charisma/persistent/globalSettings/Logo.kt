/*
 * A read-only resource for the application logo, readable without any permission check, with a
 * fixed class-name id and a URL looked up from the appearance settings on every read.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.doInRootServletUrl
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class Logo : Entity() {
    override val id: String get() {
        return Logo::class.java.simpleName
    }
    val url: String
        get() = doInRootServletUrl { XodusDatabase.wrap(AppearanceSettings::class.java, xdApplicationMetaData.entity).logoUrl }

    override fun canAccess(): Boolean {
        return true
    }
}
