/*
 * Defines the single SearchUser, a system superuser. The singleton type creates it once and runs
 * initSingleton to fill in its base fields, name, search request and password.
 */
package jetbrains.youtrack.persistent

import java.util.Random
import kotlin.math.abs

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.user.PasswordGenerator

import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiJsDocIgnore
class XdSearchUser(entity: Entity) : XdSuperUser(entity) {

    companion object : XdSingletonEntityType<XdSearchUser>("SearchUser", LegacyStoreContainer) {
        override fun XdSearchUser.initSingleton() {
            doInit(this)
            // The login gets a random numeric suffix, for example search_user_123456.
            login = "search_user_${abs(Random().nextInt())}"
            fullName = "system user"
            // This matches hasSearchRequest below, which always reports true for this user.
            XdSearchRequest.new(this)
            PasswordGenerator.generateFor(this)
        }
    }

    override val isSystem: Boolean = true

    override fun hasSearchRequest(): Boolean = true
}
