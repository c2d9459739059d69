/*
 * Bootstraps the admin account. init checks whether any user exists and, if restore is set or the
 * database is empty and skip is off, finds or creates the admin, then grants the configured roles
 * in a separate transaction. Lookup tries uuid, login, verified email and visible name in that
 * order, and creates a user only when every lookup misses. The chosen user is unbanned, gets a new
 * login detail with the given password, has two-factor and webauthn switched off, and the core
 * auth module is re-enabled.
 */
package jetbrains.jetpass.service.bean

import jetbrains.jetpass.api.security.Role
import jetbrains.jetpass.auth.module.core.dnq.xd.XdCoreAuthModule
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdEmailContact
import jetbrains.jetpass.userManagement.persistence.dnq.XdLoginUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.ring.license.checker.LicenseLimitException
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.single
import kotlinx.dnq.query.singleOrNull
import mu.KLogging

/**
 * Creates or restores the admin user, resetting its password and roles
 */
class Admin(var name: String, var login: String, var password: String) {
    var restore: Boolean = false
    var skip: Boolean = false
    var uuid: String? = null
    var email: String? = null
    var roles: List<Role> = emptyList()

    fun init() {
        val noUsers = legacyTransactional {
            XdUser.all().isEmpty
        }
        // && binds tighter than ||, so restore forces the reset even when skip is true, while an
        // empty database with skip=true does nothing.
        if (restore || noUsers && !skip) {
            val user = getOrCreateAdmin()
            updateAdminRoles(user)
        }
    }

    private fun updateAdminRoles(user: XdUser) {
        legacyTransactional { txn ->
            val destination = roles.mapNotNull {
                // Roles whose key has no stored XdRole are dropped by mapNotNull without a
                // warning.
                XdRole.all().firstOrNull(XdRole::key eq it.key)
            }
            for(persistentRole in destination) {
                try {
                    user.addRole(XdRoots.getGlobalProject(), persistentRole)
                    // Flushing after each role means a revert after a license limit failure
                    // discards only that role, and roles granted earlier stay.
                    txn.flush()
                } catch (e: LicenseLimitException) {
                    logger.warn("Cannot reset role ${persistentRole.key} in Global project for $login: ${e.message}")
                    txn.revert()
                }
            }
        }

    }

    private fun getOrCreateAdmin() = legacyTransactional {

        // The local copy lets the null check smart-cast inside apply, where this.uuid refers to
        // the new user's field.
        val uuid = uuid
        val user = when {
            else -> {
                logger.info("Try to resolve admin: $name")
                tryResolveAdmin() ?: XdUser.new(login).apply {
                    if (uuid != null) {
                        this.uuid = uuid
                    }
                    logger.info { "Admin [${this.uuid}] was created" }
                }
            }
        }

        user.banned = false
        // A fresh login detail is added on every run and carries the configured password and
        // email.
        user.details.add(
            XdLoginUserDetails.new(
                login,
                password,
                XdCoreAuthModule.instance
            ).apply {
                createOrUpdateEmailContact(this@Admin.email, true)
            }
        )

        // Enabled second factors are turned off so the admin can sign in with the password alone.
        user.twoFactorAuthentication?.run {
            if (enabled) {
                enabled = false
                logger.debug { "Disabled two-factor authentication for admin user" }
            }
        }
        user.webauthnDevice?.run {
            if (enabled) {
                enabled = false
                logger.debug { "Disabled two-factor authentication for admin user" }
            }
        }

        val coreUserAuthSetting = XdCoreAuthModule.instance
        // Re-enables the core auth module so the password login added above can be used.
        if (coreUserAuthSetting.disabled) {
            coreUserAuthSetting.disabled = false
        }
        user
    }

    private fun tryResolveAdmin() =
        resolveUserByUUID()
            ?: resolveUserByLogin()
            ?: resolveUserByEmail()
            ?: resolveUserByName()

    /**
     * Returns null when uuid is unset or unknown, and also when it names a base user that is not
     * an XdUser.
     */
    private fun resolveUserByUUID(): XdUser? {
        val uuid = uuid ?: return null
        return when(val resolved = XdBaseUser.resolve(uuid)) {
            is XdUser -> resolved
            null -> null
            else -> {
                logger.warn("Can't resolve admin user $name by uuid, it is not a plain user: $resolved")
                null
            }
        }
    }
    /**
     * single() fails with NoSuchElementException when there is no match and
     * IllegalArgumentException when there are several; both give null so the lookup chain moves
     * on.
     */
    private fun resolveUserByLogin() = try {
        XdUser.query(XdUser::login eq login).single()
    } catch (e: NoSuchElementException) {
        null
    } catch (e: IllegalArgumentException) {
        logger.warn("Can't resolve admin user by login $login. It is not unique")
        null
    }

    /**
     * Only verified contacts match, and the first match wins if several share the email.
     */
    private fun resolveUserByEmail() = email?.let { email ->
        XdEmailContact.all().firstOrNull(XdEmailContact::email eq email and (XdEmailContact::verified eq true))?.user
    }

    /**
     * A visible name shared by several users is logged and treated as no match.
     */
    private fun resolveUserByName() = try {
        XdUser.query(XdUser::visibleName eq name).singleOrNull()
    } catch (e: NoSuchElementException) {
        null
    } catch (e: IllegalArgumentException) {
        logger.warn("Can't resolve admin user by name $name. It is not unique")
        null
    }



    companion object: KLogging()

}
