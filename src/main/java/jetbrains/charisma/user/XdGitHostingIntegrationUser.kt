/*
 * Defines a singleton system superuser for Git hosting integration, created once in the legacy
 * store. On creation it runs the standard superuser setup, receives a login with a random numeric
 * suffix and a generated password, and then takes its localized full name.
 */
package jetbrains.charisma.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.singleton.XdSingletonEntityType
import java.util.Random

@ApiClass
@ApiJsIgnore
class XdGitHostingIntegrationUser(entity: Entity) : XdSuperUser(entity), LocalizedUser {

    /**
     * Always reports itself as a system account.
     */
    override val isSystem: Boolean get() = true

    companion object : XdSingletonEntityType<XdGitHostingIntegrationUser>("GitHostingIntegration", LegacyStoreContainer) {
        override fun XdGitHostingIntegrationUser.initSingleton() {
            XdSuperUser.doInit(this)
            val rnd = Random().nextInt()
            this.login = "git_hosting_integration_${Math.abs(rnd)}"
            PasswordGenerator.generateFor(this)
            // The full name comes from localize(), which sets it from the localized message and
            // can be called again to reset it.
            this.localize()
        }
    }

    override fun localize() {
        this.fullName = localizer.localizedMsg("GitHostingIntegrationUser.full_name")
    }
}
