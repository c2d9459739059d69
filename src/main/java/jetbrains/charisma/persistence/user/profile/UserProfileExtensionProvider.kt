/*
 * Gathers the UserProfilePlugin beans that Spring finds as the extensions of a provider for User
 * resources.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtensionProvider
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("userProfileExtensionProvider")
class UserProfileExtensionProvider : ResourceExtensionProvider<User, UserProfile, UserProfilePlugin<*>>() {
    /**
     * With required = false and no matching beans, injection is skipped and the empty list stays.
     */
    @Autowired(required = false)
    override var extensions: Collection<UserProfilePlugin<*>> = emptyList()
}
