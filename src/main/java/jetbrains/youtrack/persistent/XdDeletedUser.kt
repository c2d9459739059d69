/*
 * Defines a singleton system user whose full name comes from a localized message. When the
 * singleton is set up, the system-user init runs, then `localize` fills in the name, and then a
 * search request is created for this user.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSystemUser
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiClass
@ApiJsIgnore
class XdDeletedUser(entity: Entity) : XdSystemUser(entity), LocalizedUser {
    companion object : XdSingletonEntityType<XdDeletedUser>("DeletedUser", LegacyStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdDeletedUser {
            return XdDeletedUser(entity)
        }

        override fun XdDeletedUser.initSingleton() {
            XdSystemUser.doInit(this)
            localize()

            XdSearchRequest.new(this)
        }
    }

    /**
     * Overwrites `fullName` each time it runs. `initSingleton` calls it after `doInit`, so the
     * localized text replaces whatever that init set.
     */
    override fun localize() {
        fullName = localizer.localizedMsg("DeletedUser.Deleted_User")
    }
}
