/*
 * Reads a User's profiles and returns them as an untyped value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserProfilesProperty {
    operator fun get(receiver: User): Any? {
        return receiver.profiles
    }
}
