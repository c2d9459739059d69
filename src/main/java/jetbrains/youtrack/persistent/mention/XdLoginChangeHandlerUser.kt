/*
 * Defines a system super user, stored as a singleton entity, that mention updates run as. When the
 * singleton is first initialised, it is set up as a super user, given a login with a random
 * numeric suffix and a generated password, and named from a localized message.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.singleton.XdSingletonEntityType
import org.apache.commons.lang.math.RandomUtils

@ApiJsDocIgnore
class XdLoginChangeHandlerUser(entity: Entity) : XdSuperUser(entity), LocalizedUser {

    override val isSystem: Boolean = true

    companion object : XdSingletonEntityType<XdLoginChangeHandlerUser>("LoginChangeHandlerUser", LegacyStoreContainer) {

        override fun XdLoginChangeHandlerUser.initSingleton() {
            XdSuperUser.doInit(this)
            login = "login_change_handler_" + RandomUtils.nextInt()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    /**
     * Also called from initSingleton, so the stored full name always comes from this localized
     * message.
     */
    override fun localize() {
        fullName = localizer.localizedMsg("UserLoginChangeListener.login_change_handler")
    }
}
