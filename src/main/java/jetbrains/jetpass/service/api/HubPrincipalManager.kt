package jetbrains.jetpass.service.api

import jetbrains.jetpass.api.authority.AuthorityHolder
import org.springframework.stereotype.Component

/**
 * Who the current thread acts for on the sign-in server: a user or service, or the server itself
 * (root), which may do anything.
 */
@Component("hubPrincipalManager")
class HubPrincipalManager {
    private val principal = ThreadLocal<AuthorityHolder>()
    private val root = ThreadLocal<Boolean>()

    var currentPrincipal: AuthorityHolder?
        get() = principal.get()
        set(value) {
            if (value == null) principal.remove() else principal.set(value)
        }

    val isRoot: Boolean get() = root.get() == true

    fun <T> runAsRoot(body: () -> T): T {
        val outer = root.get()
        root.set(true)
        try {
            return body()
        } finally {
            if (outer == null) root.remove() else root.set(outer)
        }
    }
}
