/*
 * Gives each newly registered ordinary user a fresh search request, while registering a super user
 * creates nothing.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSearchRequest
import org.springframework.stereotype.Component

@Component
class SearchRequestRegistrationHandler : UserRegistrationHandler {

    override fun register(user: XdUser) {
        XdSearchRequest.new(user)
    }

    override fun registerSuperUser(superUser: XdUser) {
        // do nothing
    }

}
