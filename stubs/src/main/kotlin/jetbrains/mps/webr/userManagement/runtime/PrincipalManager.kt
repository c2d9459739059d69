// Stands in for the web framework's principal managers: who is logged in, on the server (session) and on the client (cookie).
package jetbrains.mps.webr.userManagement.runtime

import java.io.Serializable
import javax.servlet.http.HttpSession

interface PrincipalManager {
    val loggedInCount: Int
    val isLoggedIn: Boolean
    val loggedInPrincipals: Set<Serializable>
    val principal: Any?

    fun setServerPrincipal(principal: Any)
    fun unsetServerPrincipal()
    /**
     * Called when the session ends.
     */
    fun unsetServerPrincipal(session: HttpSession)
    fun isLoggedIn(principalRaw: Serializable): Boolean
    fun getPrincipalRaw(session: HttpSession): Serializable?
    fun setClientPrincipal(userPrincipal: Any?)
    fun getClientPrincipal(): Any?
    fun getClientPrincipalValue(): String
    fun getClientPrincipalName(): String
    fun setTemporaryServerPrincipal(userPrincipal: Any?)
    fun unsetTemporaryServerPrincipal(): Any?
}
