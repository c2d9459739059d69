/*
 * Serves the logged-in user as a REST resource, with a logout action and sub-resources contributed
 * by plugins. doGet wraps the current user entity as Me. getSubResource first looks for a plugin
 * whose path matches and applies it to that user. If no plugin matches, or there is no current
 * user, it falls back to the default delegate lookup.
 */
package jetbrains.charisma.persistence.user

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.core.Context

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.Me
import jetbrains.charisma.plugin.PluginResource
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.AuthIgnored

import kotlin.reflect.KClass

import org.springframework.beans.factory.annotation.Autowired

@Path("users/me")
@AuthIgnored
open class MeUserResource : DelegateBasedSubResourceGetter<Me>, SingletonRootEntityResource<Me>, TestEmailSender<Me>, TestJabberSender<Me> {
    @Autowired(required = false) // autowiring is executed after constructor execution, so using lateinit here
    lateinit var plugins: List<PluginResource<in Me>>

    override val baseType: KClass<out Me> get() = Me::class

    override fun doGet(): Me? {
        return XodusDatabase.wrap(Me::class.java, loggedInUser as Entity)
    }

    @POST
    @Path("logout")
    fun logout(@Context request: HttpServletRequest) {
        try {
            // Invalidating a session that is already invalidated throws IllegalStateException;
            // that case is ignored so the principals below are still cleared.
            request.session?.invalidate()
        } catch (ignore: IllegalStateException) {
        }

        // Both the server and client principals are cleared, so later work on this request no
        // longer carries the user's identity.
        principalManager.unsetServerPrincipal()
        principalManager.setClientPrincipal(null)
    }

    override fun getSubResource(path: String): Any {
        return plugins.find { it.path == path }?.let { resource -> doGet()?.let { resource.invoke(it) } }
                ?: super<DelegateBasedSubResourceGetter>.getSubResource(path)
    }
}
