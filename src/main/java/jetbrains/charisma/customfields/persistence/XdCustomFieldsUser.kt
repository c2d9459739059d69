/*
 * Defines a singleton system super-user kept in the legacy store. On first creation, initSingleton
 * runs the super-user setup and gives the user a login with a random numeric suffix, a generated
 * password and a localized full name.
 */
package jetbrains.charisma.customfields.persistence

import java.util.Random

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.PasswordGenerator

import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiJsDocIgnore
class XdCustomFieldsUser(entity: Entity) : XdSuperUser(entity), LocalizedUser {
    override val isSystem: Boolean = true

    companion object : XdSingletonEntityType<XdCustomFieldsUser>("CustomFieldsUser", LegacyStoreContainer) {

        private const val FIELDS_USER_LOGIN = "custom_fields_user_"

        override fun XdCustomFieldsUser.initSingleton() {
            XdSuperUser.doInit(this)
            // nextInt spans the whole Int range and abs folds it toward non-negative, so a draw of
            // -4711 gives the login custom_fields_user_4711.
            val id = Math.abs(Random().nextInt()).toString()
            this.login = FIELDS_USER_LOGIN + id
            PasswordGenerator.generateFor(this as XdUser)
            // Reuses the localize override so the first full name comes from the same message key
            // that later re-localization uses.
            this.localize()
        }
    }

    override fun localize() {
        this.fullName = localizer.localizedMsg("CustomFieldsUser.full_name")
    }

}
