/*
 * Publishes a user's profiles under the name "profiles" as a pluggable extension point whose
 * entries come from a looked-up provider bean.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class UserProfiles constructor(parent: User? = null)
    : PluggableResourceExtensionPoint<User, UserProfile>(parent, "profiles") {

    /**
     * Resolved from the service locator when the instance is built. The cast throws if that bean
     * has another type.
     */
    override val extensionProvider: UserProfileExtensionProvider = ServiceLocator.getBean("userProfileExtensionProvider") as UserProfileExtensionProvider

    /**
     * Delegates unchanged. The annotation makes Jackson write each map entry as a top-level JSON
     * field named by its key.
     */
    @JsonAnyGetter
    override fun getAll(): Map<String, UserProfile> {
        return super.getAll()
    }

}
