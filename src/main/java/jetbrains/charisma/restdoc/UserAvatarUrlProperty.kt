/*
 * Reads a User's avatarUrl and returns it as an untyped value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserAvatarUrlProperty {
    operator fun get(receiver: User): Any? {
        return receiver.avatarUrl
    }
}
