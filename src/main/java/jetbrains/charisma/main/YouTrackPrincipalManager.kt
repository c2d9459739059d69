/*
 * Decides which principal the current request acts as and counts how many session usages each raw
 * session principal has. The principal getter checks, in order, the head of a per-thread stack of
 * temporary principals, a request attribute and the session field. setServerPrincipal adds a usage
 * to the concurrent map, and the unset methods remove one, dropping the key at zero; the logged-in
 * queries read that map. The client principal is a cookie encoded and decoded by
 * ClientPrincipalManager. Temporary principals are pushed and popped in pairs, and each change
 * writes the acting login into the logging MDC.
 */
package jetbrains.charisma.main

import java.io.Serializable
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

import javax.servlet.http.HttpSession

import jetbrains.mps.webr.runtime.util.DomainUtil
import jetbrains.mps.webr.userManagement.runtime.ClientPrincipalManager
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.util.fromXdEntity
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.toXd

import kotlin.math.max

import mu.KLogging

import org.apache.log4j.MDC
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import jetbrains.exodus.entitystore.Entity
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import webr.framework.controller.BaseApplication
import webr.framework.controller.BaseApplication.getCookieField
import webr.framework.controller.BaseApplication.getSessionBean
import webr.framework.controller.BaseApplication.getSessionField
import webr.framework.controller.BaseApplication.setSessionField

@Service("principalManager")
@LocalScoped
open class YouTrackPrincipalManager : PrincipalManager {

    @Autowired
    private lateinit var clientPrincipalManager: ClientPrincipalManager

    /**
     * Per-thread stack whose head overrides every other source; a pushed null head does not
     * override, so the getter falls through to the request attribute and session.
     */
    private val temporaryServerPrincipal = ThreadLocal<LinkedList<Any?>>()

    // Number of active usages per raw session principal
    private val principals = ConcurrentHashMap<Serializable, Int>()

    override val loggedInCount: Int
        get() {
            // Counts keys whose string starts with this type id and a dash; with type id 7, "7-12"
            // counts but "70-1" does not.
            val xdUserTypeId = security.root.entityId.typeId.toString()
            return principals
                .filter { p -> p.key.toString().startsWith("$xdUserTypeId-") }
                .size
        }

    override fun setServerPrincipal(principal: Any) {
        // This is the effective principal, so a temporary principal on this thread takes part in
        // the comparison.
        val loggedInPrincipal = this.principal
        // A different principal replaces the existing one, which gives up its usage. Setting the
        // same principal again leaves principals unchanged.
        if (loggedInPrincipal != null && loggedInPrincipal != principal) {
            unsetServerPrincipal()
        }
        setSessionField(PRINCIPAL_NAME, principal)
        // The request attribute lets the rest of this request see the new principal, because the
        // getter reads it before the session field.
        BaseApplication.getRequest()?.setAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME, principal)
        // A first login, or a switch, counts one usage of the new raw session principal.
        if (loggedInPrincipal != principal) {
            // Read back from the session after it is stored, so the counted key is the stored
            // value; this needs a current request.
            getPrincipalRaw()?.also {
                principals.compute(it) { _, usages ->
                    if (usages == null) 1 else usages + 1
                }
            }
        }
    }

    override fun unsetServerPrincipal() {
        // The raw principal must be read before the field is cleared, or the lookup would find
        // null and leave the usage counted.
        removePrincipal(getPrincipalRaw())
        setSessionField(PRINCIPAL_NAME, null)
        BaseApplication.getRequest()?.removeAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
    }

    override fun unsetServerPrincipal(session: HttpSession) {
        // Only the usage count changes; the session field itself is left as it is.
        removePrincipal(getPrincipalRaw(session))
    }

    override val isLoggedIn: Boolean
        get() = transactional {
            // Reads only the session field, ignoring temporary and request principals; non-Entity
            // values give false, and reading banned needs the transaction.
            getSessionField(PRINCIPAL_NAME).let { it is Entity && !it.toXd<XdUser>().banned }
        }

    /**
     * A key is present only while its count is above zero, because removePrincipal deletes keys
     * that reach zero.
     */
    override fun isLoggedIn(principalRaw: Serializable) = principals.containsKey(principalRaw)

    override val loggedInPrincipals: Set<Serializable>
        get() {
            val keys = principals.keys()
            // Copies the keys into a set at call time, so later logins and logouts do not change
            // the returned set.
            return Collections.list(keys).toSet()
        }

    override val principal: Any?
        get() {
            val fromServer = temporaryServerPrincipal.get()?.firstOrNull()
            if (fromServer != null) {
                return fromServer
            }
            val fallbackPrincipal = BaseApplication.getRequest()?.getAttribute(FALLBACK_LOGIN_ATTRIBUTE_NAME)
            if (fallbackPrincipal != null) {
                return fallbackPrincipal
            }
            return getSessionField(PRINCIPAL_NAME)
        }

    override fun getPrincipalRaw(session: HttpSession): Serializable? {
        // An IllegalStateException while reading the session bean is treated as no principal.
        return try {
            (getSessionBean(session)?.get(PRINCIPAL_NAME)) as Serializable?
        } catch (e: IllegalStateException) {
            return null
        }
    }

    private fun getPrincipalRaw(): Serializable? {
        val httpSession = BaseApplication.getRequest().session
        return getPrincipalRaw(httpSession)
    }

    override fun setClientPrincipal(userPrincipal: Any?) {
        val cookieValue = getClientPrincipalValue(userPrincipal)
        val localDomain = BaseApplication.getRequest().serverName

        // The cookie is scoped to a domain pattern derived from the host name the request was
        // addressed to.
        val domainPattern = DomainUtil.getDomainPattern(localDomain)
        BaseApplication.setCookieField(PRINCIPAL_NAME, cookieValue, domainPattern)
    }

    override fun getClientPrincipal(): Any? {
        val cookieValueString = getCookieField(PRINCIPAL_NAME, String::class.java.name) as String?
        return clientPrincipalManager.fromCookieString(cookieValueString)
    }

    override fun getClientPrincipalValue(): String {
        return getClientPrincipalValue(principal)
    }

    override fun getClientPrincipalName(): String {
        return PRINCIPAL_NAME
    }

    override fun setTemporaryServerPrincipal(userPrincipal: Any?) {
        // Null is pushed too, so each unset call pops exactly the entry its matching set call
        // added; the MDC changes only for a non-null principal.
        val principalEntity = userPrincipal?.fromXdEntity()
        var currentPrincipals = temporaryServerPrincipal.get()
        if (currentPrincipals == null) {
            currentPrincipals = LinkedList()
            temporaryServerPrincipal.set(currentPrincipals)
        }
        currentPrincipals.addFirst(principalEntity)
        if (principalEntity != null) {
            putLoginToMDC(principalEntity)
        }
    }

    override fun unsetTemporaryServerPrincipal(): Any? {
        val currentPrincipals = temporaryServerPrincipal.get() ?: return null
        // Calls must pair with setTemporaryServerPrincipal; on an empty stack removeFirst throws.
        currentPrincipals.removeFirst()
        // The next stack entry becomes current; with no entry, or a null one, the session
        // principal applies, and that is what is returned.
        val userPrincipal = currentPrincipals.peek() ?: getSessionField(PRINCIPAL_NAME)
        if (userPrincipal == null) {
            MDC.remove(USERNAME_KEY)
        } else {
            putLoginToMDC(userPrincipal)
        }
        return userPrincipal
    }

    fun dumpLoggedInUsers() {
        val builder = StringBuilder()
        builder.appendLine("=== Logged in users dump:")

        principals.forEach { (user, counter) ->
            val userDescription = "${XdUser.tryFindById(user.toString())?.login ?: "No login"} : $counter"
            builder.appendLine(userDescription)
        }
        builder.appendLine("==========================")
        logger.info(builder.toString())
    }

    private fun getClientPrincipalValue(userPrincipal: Any?): String {
        return clientPrincipalManager.toCookieString(userPrincipal)
    }

    private fun removePrincipal(principal: Serializable?) {
        if (principal != null) {
            // Decrements, never below zero, then removes the key only if it is now zero: a count
            // of 2 becomes 1 and stays, 1 becomes 0 and is removed.
            principals.computeIfPresent(principal) { _, usages ->
                max(0, usages - 1)
            }
            principals.remove(principal, 0)
        }
    }

    private fun putLoginToMDC(userPrincipal: Any) = transactional {
        val login = PrimitiveAssociationSemantics.get(userPrincipal as Entity, "login", null)
        // Writes "login@address"; a principal without a login shows as INTERNAL_LOGIN, and without
        // a request the address reads "null".
        MDC.put(USERNAME_KEY, "${login ?: INTERNAL_LOGIN}@${BaseApplication.getRequest()?.remoteAddr}")
    }

    companion object : KLogging() {
        const val INTERNAL_LOGIN = "internal"
        private const val PRINCIPAL_NAME = "jetbrains.charisma.main.security.PRINCIPAL"
        const val USERNAME_KEY = "username"

        const val FALLBACK_LOGIN_ATTRIBUTE_NAME = "jetbrains.charisma.main.security.FALLBACK_PRINCIPAL"
    }
}
