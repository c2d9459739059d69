/*
 * Reads a User's email and returns it as an untyped value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserEmailProperty {
    operator fun get(receiver: User): Any? {
        return receiver.email
    }
}
