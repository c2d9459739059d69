/*
 * An extension point that maps a User resource to one kind of profile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtension

interface UserProfilePlugin<T: UserProfile> : ResourceExtension<User, T>
