/*
 * Provides the group flagged as the all-users group as a lazily created, locally scoped Spring
 * bean.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Lazy

@Configuration
class AllUserGroupConfiguration {

    @Bean("allUsersGroup")
    @LocalScoped
    @Lazy
    fun getAllUsersGroup(): XdUserGroup {
        // If the first lookup misses, XdUserGroupRoot.get() is called before a second lookup, and
        // a second miss throws IllegalStateException.
        return findGroup() ?: run {
            XdUserGroupRoot.get()
            findGroup() ?: throw IllegalStateException("All Users group not found in database. Try to init UserGroupRoot first")
        }
    }

    private fun findGroup(): XdUserGroup? {
        // If several groups carry the flag, the first match is returned.
        return XdUserGroup.query(XdUserGroup::allUsersGroup eq true).firstOrNull()
    }
}
