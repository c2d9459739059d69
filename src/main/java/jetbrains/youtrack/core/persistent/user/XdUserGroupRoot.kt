/*
 * A singleton root entity whose one-time setup creates the all-users group, plus lookups of that
 * group by its allUsersGroup flag. Reading allUsersGroup queries by the flag first and calls get()
 * only when no such group is found. get() creates the root, running initSingleton, if the root
 * does not exist yet.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.singleton.XdSingletonEntityType

/**
 * Made once, with the all-users group.
 */
class XdUserGroupRoot(entity: Entity) : XdEntity(entity) {

    companion object : XdSingletonEntityType<XdUserGroupRoot>("UserGroupRoot", LegacyStoreContainer) {
        override fun XdUserGroupRoot.initSingleton() {
            XdUserGroup.new {
                // The name uses the default locale, so the stored name does not depend on whose
                // request creates the group.
                name = localizer.getMsgInLocale(XdUserGroup.ALL_USERS_NAME_KEY, ILocalizer.DEFAULT_LOCALE)
                allUsersGroup = true
            }
        }

        /**
         * The all-users groups, as a query.
         */
        val allUserGroups: XdQuery<XdUserGroup>
            get() = XdUserGroup.query(XdUserGroup::allUsersGroup eq true)

        /**
         * The all-users group, made if there is none yet.
         */
        val allUsersGroup: XdUserGroup
            get() = allUserGroups.firstOrNull() ?: run {
                get()
                // If the root already existed but the flagged group was removed, initSingleton
                // does not run again, so this second lookup throws.
                allUserGroups.firstOrNull() ?: throw IllegalStateException("The all-users group is missing")
            }
    }
}
