/*
 * Defines the singleton UndefinedUser system account. When it is first created, it gets base
 * fields from doInit, a localized full name and its own search request.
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

/**
 * Entity for `undefined` user.
 */
@ApiClass
@ApiJsIgnore
class XdUndefinedUser(entity: Entity) : XdSystemUser(entity), LocalizedUser {

    companion object : XdSingletonEntityType<XdUndefinedUser>("UndefinedUser", LegacyStoreContainer), XdNaturalWrapper {
        override fun XdUndefinedUser.initSingleton() {
            doInit(this)
            // Sets the full name before the search request is created.
            localize()
            XdSearchRequest.new(this)
        }

        /**
         * Turns a raw entity from the store into this typed wrapper.
         */
        override fun naturalWrap(entity: Entity) = XdUndefinedUser(entity)
    }

    /**
     * Reads the display name from the localizer on each call, so it follows the locale that is
     * active when called.
     */
    override fun localize() {
        fullName = localizer.localizedMsg("UndefinedUser.Undefined_User")
    }
}
